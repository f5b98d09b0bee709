// Stand-in for Matisse (com.zhihu.matisse.internal.entity.CaptureStrategy): where camera captures would go
// (public or private storage, the FileProvider authority, the directory). Kept for the caller; the platform
// picker the stand-in hands on to offers no camera cell.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority, String directory) {
    }
}

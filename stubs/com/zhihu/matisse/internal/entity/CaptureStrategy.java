// Stand-in for Matisse (com.zhihu.matisse.internal.entity.CaptureStrategy): where camera captures would go
// (public or private storage, the FileProvider authority, the directory). Kept for the caller; the platform
// picker the stand-in hands on to offers no camera cell.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority) {
        this(isPublic, authority, null);
    }

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}

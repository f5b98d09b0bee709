// Stand-in for Matisse (com.zhihu.matisse.engine.ImageEngine): the thumbnail loader Matisse's own grid would
// use. The stand-in hands picking to the platform picker, which draws its own thumbnails, so nothing is asked
// of it.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}

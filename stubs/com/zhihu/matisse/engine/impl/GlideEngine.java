// Stand-in for Matisse (com.zhihu.matisse.engine.impl.GlideEngine): the Glide image engine; nothing is loaded
// through it because the platform picker shows the images (see ImageEngine).
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}

/* Stand-in for Android-SpinKit's CubeGrid style: the plain Sprite of stubs/spinkit. */
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class CubeGrid extends Sprite {
}

/*
 * Three modes a crop interaction can be in: None, Move or Grow.
 */
package com.netease.pris.hd.image.video;

enum CropMode {
    None,

    Move,

    Grow
}

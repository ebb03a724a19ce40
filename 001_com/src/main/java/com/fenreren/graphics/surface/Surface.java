/*
 * Declares a drawing surface component that loads external images and fonts from an ImageHandle,
 * returns a font header, releases by app id and loads offset/length ranges.
 */
package com.fenreren.graphics.surface;

import runtime.memory.Component;
import com.fenreren.engine.memory.ImageHandle;

import com.fenreren.engine.Pen;

public interface Surface extends Component {

  int loadExternalImage(Pen obj, ImageHandle c, boolean patch_alpha, boolean patch_blend);

  int loadExternalFont(Pen obj, ImageHandle c);

  ImageHandle getExternalFontHeader(int buffer, boolean lock);

  void release(int appId);

  int load(int appId, int offset, int length, ImageHandle buffer);
}

package com.fenreren.graphics.surface;

import runtime.memory.Component;
import com.fenreren.engine.memory.ImageHandle;

import com.fenreren.engine.Pen;

public interface Surface extends Component {

  int loadExternalImage(Pen obj, ImageHandle c, boolean patch_alpha, boolean patch_blend);

  int loadExternalFont(Pen obj, ImageHandle c);

  ImageHandle getExternalFontHeader(int buffer, boolean lock);

  void release(int mode);

  int load(int nb_pixels, int mode, int h, ImageHandle c);
}

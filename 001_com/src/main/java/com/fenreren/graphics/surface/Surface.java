package com.fenreren.graphics.surface;

import runtime.memory.Component;
import pelreRix.bosStackB.ImageHandle;

import com.fenreren.bosStackB.Pen;

public interface Surface extends Component {

  int render(Pen obj, ImageHandle c, boolean patch_alpha, boolean patch_blend);

  int copy(Pen obj, ImageHandle c);

  ImageHandle getBuffer(int buffer, boolean lock);

  void setMode(int mode);

  int blit(int nb_pixels, int mode, int h, ImageHandle c);
}

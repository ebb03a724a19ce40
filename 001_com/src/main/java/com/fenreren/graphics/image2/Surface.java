package com.fenreren.graphics.image2;

public interface Surface
{
    int getDepth();
}

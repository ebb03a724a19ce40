package com.fenreren.engine.draw;

import com.fenreren.engine.PixelUtil;

/**
 * PixelBlender provides functionality for matching and blending
 * pixels depending each other
 */
public class PixelBlender {

	/**
	 * mixPixels finds the color of any pixel depending on
     *   the real location of the pixel in an image. In other words, this
     *   function returns the value of the pixel mixed with neighboring pixels
     *   following the non-integer location of the pixel. The arguments are the
     *   values of the four pixels we have to predict the new color from, and
     *   the real location of the pixel, whose truncated part is
     *   (truncatedRealX, truncatedRealY). The other corners are at
     *   truncatedRealX+1 and truncatedRealY+1. Note that alpha
     *   is set to 255
     * 
     * @param	rgbtl        	the value of the pixel in position (x, y)
     * @param	rgbtr        	the value of the pixel in position (x+1, y)
     * @param	rgbbl        	the value of the pixel in position (x, y+1)
     * @param	rgbbr        	the value of the pixel in position (x+1, y+1)
     * @param	realX        	the x real position of the pixel
     * @param	realY        	the y real position of the pixel
     * @param	truncatedRealX	the x real truncated position of the pixel
     * @param	truncatedRealY	the y real truncated position of the pixel
     * @return	the value of the pixel at the given position regarding the four corner color values
     * 
     */
	public static final int mixPixels(int rgbtl,int rgbtr, int rgbbl, int rgbbr, float realX, float realY, int truncatedRealX, int truncatedRealY){
    	
    	//get the location inside the square as an integer type
    	int X = (int)( (realX - truncatedRealX) * 255);
		// X is the fractional part of realX scaled to 0..255, and normX is its complement, so the
		// two weights always sum to 255. For example, realX 10.5 with truncatedRealX 10 gives X
		// 127 and normX 128. Weights stay in range only while realX lies in [truncatedRealX,
		// truncatedRealX + 1).
		int Y = (int)( (realY - truncatedRealY) * 255);
		int normX = 255 - X;
		int normY = 255 - Y;
		
		//get red component of the four pixels
		int _rgbtl = PixelUtil.getRed(rgbtl);
		int _rgbtr = PixelUtil.getRed(rgbtr);
		int _rgbbl = PixelUtil.getRed(rgbbl);
		int _rgbbr = PixelUtil.getRed(rgbbr);

		// Each row sum is at most 255 * 255 = 65025, and the column blend below multiplies that by
		// at most 255 (about 16.6 million), which still fits in an int.
		int rT = normX*_rgbtl+X*_rgbtr;
		int rB = normX*_rgbbl+X*_rgbbr;
		int gT = normX*PixelUtil.getGreen(rgbtl)+X*PixelUtil.getGreen(rgbtr);
		int gB = normX*PixelUtil.getGreen(rgbbl)+X*PixelUtil.getGreen(rgbbr);
    	int bT = normX*PixelUtil.getBlue(rgbtl)+X*PixelUtil.getBlue(rgbtr);
    	int bB = normX*PixelUtil.getBlue(rgbbl)+X*PixelUtil.getBlue(rgbbr);
    	// Dividing by 255*255 removes both weight scales. For example, X 127, Y 0, red 0 top-left
    	// and 255 top-right give rT 32385 and red 32385 * 255 / 65025 = 127.
    	int red = ( normY*rT + Y*rB ) / (255*255);
    	int green = ( normY*gT + Y*gB ) / (255*255);
    	int blue = ( normY*bT + Y*bB ) / (255*255);

    	// The alpha of the inputs is ignored here and the result is always opaque.
    	int alpha = 255;
    	return PixelUtil.packArgb(alpha, red, green, blue);

    }
	
	/**
     * another pixel value mixer method, taking the alpha channel into account
     * 
     * @param	pixelTopleft        	the value of the pixel in position (x, y)
     * @param	pixelTopright        	the value of the pixel in position (x+1, y)
     * @param	pixelBottomleft        	the value of the pixel in position (x, y+1)
     * @param	pixelBottomright        	the value of the pixel in position (x+1, y+1)
     * @param	outx        	the x real position of the pixel
     * @param	outy        	the y real position of the pixel
     * @param	rx	the x real truncated position of the pixel
     * @param	ry	the y real truncated position of the pixel
     * @return	the value of the pixel at the given position regarding the four corner color values
     */
	public static final int blendPixels(
            int pixelTopleft,
            int pixelTopright,
            int pixelBottomleft,
            int pixelBottomright,
            float outx,
            float outy,
            int rx,
            int ry)
    {
		int al0=PixelUtil.getAlpha(pixelTopleft);
		int al1=PixelUtil.getAlpha(pixelTopright);
		int al2=PixelUtil.getAlpha(pixelBottomleft);
		int al3=PixelUtil.getAlpha(pixelBottomright);
        
        // When all four corners are opaque, the alpha-weighted path reduces to plain bilinear
        // mixing, so the cheaper method is used.
        if (al0==0xff && al1==0xff && al2==0xff && al3==0xff)
        {
            return mixPixels(pixelTopleft, pixelTopright, pixelBottomleft, pixelBottomright,
                             outx, outy, rx, ry);
        }

		int fx = (int)( (outx - rx) * 255);
		int fy = (int)( (outy - ry) * 255);
		
		// From here on, each corner alpha is premultiplied by its horizontal weight, giving a
		// range of 0..65025.
		al0*=255-fx;
		al1*=fx;
		al2*=255-fx;
		al3*=fx;

		// Each row is divided by 255 once, so alt and alb stay within 0..65025, and finalAlpha /
		// 255 in the packed result is 0..255.
		int alt=(al0+al1)*(255-fy)/255;
		int alb=(al2+al3)*fy/255;

		int finalAlpha=alt+alb;
		// A zero total also makes c zero, so returning early here avoids dividing by zero in
		// weightedSum. Fully transparent input yields the all-zero pixel.
		if (finalAlpha==0)
		{
			return 0;
		}

        // The overlap terms are scaled back to the 0..65025 range of the weighted alphas.
        final int overlapTop=al0*al1/(255*255);
        final int overlapBottom=al2*al3/(255*255);
        final int alal=alt*alb/(255*255);
        final int alat=al0+al1-overlapTop;
        final int alab=al2+al3-overlapBottom;
        final int c=alt+alb-alal;
        
        // A row with no alpha contributes 0 rather than dividing by a zero alat.
        final int a1=alat>0 ?
            weightedSum(PixelUtil.getRed(pixelTopleft) , PixelUtil.getRed(pixelTopright), al0, al1, overlapTop, alat):0;
        final int a2=alab>0 ?
            weightedSum(PixelUtil.getRed(pixelBottomleft) , PixelUtil.getRed(pixelBottomright), al2, al3, overlapBottom, alab):0;

		// The two row colours are combined with the same weighted sum, using the row alphas and
		// their overlap. While finalAlpha is above zero, c is at least the larger of alt and alb,
		// so it is never zero here.
		final int r=weightedSum(a1,a2,alt,alb,alal,c);
		
		final int g1=alat>0 ?
            weightedSum(PixelUtil.getGreen(pixelTopleft) , PixelUtil.getGreen(pixelTopright), al0, al1, overlapTop, alat):0;
		final int g2=alab>0 ?
            weightedSum(PixelUtil.getGreen(pixelBottomleft) , PixelUtil.getGreen(pixelBottomright), al2, al3, overlapBottom, alab):0;
		final int g=weightedSum(g1,g2,alt,alb,alal,c);
		
		final int b1=alat>0 ?
            weightedSum(PixelUtil.getBlue(pixelTopleft) , PixelUtil.getBlue(pixelTopright), al0, al1, overlapTop, alat):0;
		final int b2=alab>0 ?
            weightedSum(PixelUtil.getBlue(pixelBottomleft) , PixelUtil.getBlue(pixelBottomright), al2, al3, overlapBottom, alab):0;
		final int b=weightedSum(b1,b2,alt,alb,alal,c);

		return PixelUtil.packArgb(finalAlpha/255, r, g, b);
    }

    /**
     * Computes the value of a color component for a mixed pixel.
     * 
     * @param componentPx0 	Component of the first pixel
     * @param componentPx1 	Component of the second pixel
     * @param alphaPx0	Alpha weight of the first pixel
     * @param alphaPx1	Alpha weight of the second pixel
     * @param invcolor	Overlap of both alpha weights
     * @param coloraverage	Combined alpha weight used as divisor
     * @return the componentvalue
     */
    private static int weightedSum(int componentPx0
                  , int componentPx1
                  , int alphaPx0
                  , int alphaPx1
                  , int invcolor
                  , int coloraverage)
    {
        // The divisor must be nonzero, and callers check this before calling. The second component
        // is weighted by its alpha minus the shared overlap.
        return (componentPx0*alphaPx0 + componentPx1*alphaPx1 - componentPx1*invcolor) / coloraverage;
    }

    /**
     * blendWithoutAlpha mixes 4 pixels (without taking alpha into account)
     * 
     * @param 	pixelTopleft	the value in position (x, y)
     * @param 	pixelTopright	the value in position (x+1, y)
     * @param 	pixelBottomleft	the value in position (x, y+1)
     * @param 	pixelBottomright	the value in position (x+1, y+1)
     * @param 	outx	the x real position
     * @param 	outy	the y real position
     * @param 	rx	the x real truncated position
     * @param	ry	the y real truncated position
     * 
     * @return the blended pixel value.
     */
    public static final int blendWithoutAlpha(
            final int pixelTopleft,
            final int pixelTopright,
            final int pixelBottomleft,
            final int pixelBottomright,
            final float outx,
            final float outy,
            final int rx,
            final int ry)
    {
        // All four values at maximum
        if (pixelTopleft == 255 && pixelTopright == 255 && pixelBottomleft == 255 && pixelBottomright == 255)
        {
            // The inputs are treated as single 0..255 values, not packed ARGB, and all four at 255
            // short-circuits to 255.
            return 255;
        }

		// These are the same 0..255 fractional weights as in mixPixels, with the same precondition
		// on outx and outy.
		final int fx = (int)( (outx - rx) * 255);
		final int fy = (int)( (outy - ry) * 255);

        /*
         * sum of the result from two horizontal interpolations,
         * each already divided by 255 once.
         */
        return
          (   (
            (pixelTopleft*(255-fx) + pixelTopright*fx)*(255-fy)/255 +
            (pixelBottomleft*(255-fx) + pixelBottomright*fx)*fy/255
              )/255
           );
    }



}

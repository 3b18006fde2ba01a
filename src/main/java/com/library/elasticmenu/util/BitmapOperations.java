package com.library.elasticmenu.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * This is a utility class which gives us the &quot;Sampled&quot; bitmap
 * from the original resource 
 *
 */
public class BitmapOperations 
{	
	private int maxWidthForImage = 70;
	private int maxHeightForImage = 70;
	
    public BitmapOperations()
    {
        super();
    }

    /**
     * This method is used to create a bitmap from resource id, sampled down
     * so that it fits the fixed maximum image size
     * @param res	
     * @param resId Resource id of the original bitmap
     * @param reqWidth Not used, the fixed maximum width applies
     * @param reqHeight	Not used, the fixed maximum height applies
     * @return Sampled bitmap
     */
    public Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) 
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, so the size can be checked without
        // allocating the full bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // Sampling uses the fixed 70 by 70 limit; the reqWidth and reqHeight arguments are
        // ignored.
        options.inSampleSize = calculateInSampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
    
    /**
     * This method is used to calculate the sample size of the bitmap
     * @param options <code>BitmapFactory.Options</code>
     * @return Sample size
     */
    private int calculateInSampleSize(BitmapFactory.Options options) 
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images within 70 by 70 in both directions are decoded at full size.
        if(height > maxHeightForImage || width > maxWidthForImage) 
        {
            // Ratio to the limit, rounded: a 300 by 140 image gives 4 and 2.
            final int halfHeight = Math.round((float) height / (float) maxHeightForImage);
            final int halfWidth = Math.round((float) width / (float) maxWidthForImage);

            // The smaller ratio is taken and one is added when above 1, so 300 by 140 gives a
            // sample size of 3, about 100 by 46.
            inSampleSize = Math.min(halfHeight, halfWidth);
            if(inSampleSize > 1) 
            {
                inSampleSize += 1;
            }
        }
        return inSampleSize;
    }
}

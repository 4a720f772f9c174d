/*
 * Static bitmap transforms: rounded or circular clipping, mosaic pixelation, square cropping,
 * scaling, and loading a file downscaled and EXIF-rotated. get_bitmap chains a bounds-only decode,
 * a subsampled decode and rotate_bitmap. The resize and crop helpers return null for a null
 * bitmap. The CROP_ constants choose which part of the longer side cropBitmap keeps.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.IOException;

public class BitmapTools {
	public static final int CROP_START = 1;
	public static final int CROP_CENTER = 2;
	public static final int CROP_END = 3;

    /**
     * Paints a rounded rectangle of radius 30 px into a new ARGB_8888 bitmap, then draws the
     * source over it with SRC_IN. Source pixels survive only inside that shape, and the corners
     * stay transparent. The input bitmap is left untouched.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rctf = new RectF(rect);
        final float roundPx = 30;

		paint.setAntiAlias(true);
		// Clears the canvas to alpha 0, so everything outside the mask stays transparent.
		canvas.drawARGB(0, 0, 0, 0);
		// The mask colour only supplies alpha; SRC_IN replaces its colour with the source pixels.
		paint.setColor(color);
		canvas.drawRoundRect(rctf, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;

	}

    /**
     * Same masking as getRoundedCornerBitmap, but the radius is half the width, so a 200x200
     * bitmap gets radius 100 and becomes a full circle.
     */
    public static Bitmap getCircleCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rctf = new RectF(rect);
        // Integer division happens before the float conversion, so a width of 201 gives a radius
        // of 100.
        float roundPx = bitmap.getWidth()/2;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rctf, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;

    }
	

	/**
	 * level is cells per pixel, so each cell side is step = 1/level pixels: level 0.1 gives 10x10
	 * px cells, and level 0 makes a single cell as wide as the image. Each cell is filled with the
	 * source pixel at its centre.
	 */
	public static Bitmap getMosaicsBitmap(Bitmap bitmap, double level) {
	    final int width = bitmap.getWidth();
	    final int height = bitmap.getHeight();
		Bitmap mosaics = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(mosaics);
	    Paint paint = new Paint();
	    
	    double step = level==0 ? width : 1/level;
	    double dw = width / step;
	    double dh = height / step;
	    
	    // fill each cell with the colour of its centre pixel
	    for ( int hs = 0 ; hs < dh ;hs++ )
	    {
	    	for ( int ws = 0 ; ws < dw ;ws++ )
	    	{
	    		// Trace: width 95 with step 10 gives dw 9.5, so ws runs 0 to 9. The last cell's
	    		// centre x is 95, outside the image, so the line below falls back to the image's
	    		// centre pixel.
	    		int x = (int)(( ws + 0.5) * step);
	    		int y = (int)(( hs + 0.5) * step);
		    	paint.setColor ( x<width && y<height ? bitmap.getPixel(x, y) : bitmap.getPixel(width/2, height/2) );
		    	canvas.drawRect((int)(ws* step), (int)(hs* step), (int)((ws + 1) * step), (int)((hs + 1) * step), paint);
	    	}
	    }
	    // Detaches the canvas so it no longer refers to the result bitmap.
	    canvas.setBitmap(null);

	    return mosaics;
	}
	
	/**
	 * Resolves the intent's data URI to its MediaStore DATA path. The cursor is used without
	 * checks, so the URI must give a non-null cursor with at least one row.
	 */
	public static String get_image_path_from_intent(Context me, Intent intent) {
		
		String j_ret = null;
		
		Uri uri = intent.getData();
    	String[] projection = { MediaStore.Images.Media.DATA };
    	Cursor cursor = me.getContentResolver().query(uri, projection, null,null,null);
        cursor.moveToFirst();
        j_ret = cursor.getString(cursor.getColumnIndex(projection[0]));
        cursor.close();
        return j_ret;
	}
	
	/**
	 * Decodes like SafeDecodeBitmapFile, but with a caller-chosen cap on the longer side. An
	 * IllegalArgumentException or OutOfMemoryError shows a Toast with the error text and returns
	 * null.
	 */
	public static Bitmap get_bitmap(Context me, String path, int max_size) {
		
		
		Bitmap tmp_ret = null;
		
		try{
			BitmapFactory.Options j_options = new BitmapFactory.Options();
			j_options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(path, j_options);

			int j_width_tmp = j_options.outWidth;
        	int j_height_tmp = j_options.outHeight;
        	// Rounded up: 4000x3000 with max_size 1000 gives 4, so the result is 1000x750. 2500/1000
        	// gives 3.
        	int j_scale =(int) (j_width_tmp > j_height_tmp ? Math.ceil((double) j_width_tmp/max_size) : Math.ceil((double) j_height_tmp/max_size) );
        	
			j_options.inJustDecodeBounds = false;	

        	// When the scale is 1 or less, inSampleSize keeps its default and the image decodes at
        	// full size.
        	if(j_scale>1) {
            	j_options.inSampleSize = j_scale;
            }
        	
        	tmp_ret = BitmapFactory.decodeFile(path, j_options);
        	// Rotation runs on the already subsampled bitmap.
        	tmp_ret = rotate_bitmap(tmp_ret, path);
		} catch(IllegalArgumentException e) { Toast.makeText(me, "fail:" +e.toString(), Toast.LENGTH_SHORT).show();
		} catch(OutOfMemoryError e) { Toast.makeText(me, "fail:" +e.toString(), Toast.LENGTH_SHORT).show(); }
		
		return tmp_ret;
	}
	
	/**
	 * Turns the decoded bitmap upright from its EXIF tag. On success the input is recycled and the
	 * rotated copy returned; on OutOfMemoryError the input comes back unrotated.
	 */
	private static Bitmap rotate_bitmap(Bitmap bitmap, String path)
	{
		if(null==bitmap)	return null;
		int orientation_value = 0;
		
		ExifInterface 	j_exif=null;
		try {
			j_exif = new ExifInterface(path);
			// A missing tag reads as 0, and an IOException leaves 0, so either case returns the
			// bitmap unrotated.
			orientation_value = j_exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			
			if(orientation_value == ExifInterface.ORIENTATION_ROTATE_90 )  		orientation_value = 90;
			else if(orientation_value == ExifInterface.ORIENTATION_ROTATE_180)  orientation_value = 180;
			else if(orientation_value == ExifInterface.ORIENTATION_ROTATE_270)  orientation_value = 270;
			else orientation_value = 0;
		} catch (IOException e) {
			e.printStackTrace();
		 }
			
		if(orientation_value==0)	return bitmap;
		
		Matrix matrix = new Matrix();
		matrix.setRotate(orientation_value, (float)bitmap.getWidth()/2, (float)bitmap.getHeight()/2);
		try {
			Bitmap oriented_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle(); bitmap = oriented_bitmap;
		} catch (OutOfMemoryError ex) {  // keep the unrotated bitmap
		}

		return bitmap;
	}
	
	/**
	 * Scales the bitmap so its longer side becomes lengthGraterSide, unless it is already small enough.
	 * @param bitmap
	 * @param lengthGraterSide       length of the longer side
	 * @return
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int lengthGraterSide){
		return resizeBitmap(bitmap, lengthGraterSide, true);
	}
	
	/**
	 * Scales so the longer side equals lengthGraterSide, keeping the aspect ratio. With isShrink
	 * true, a bitmap that already fits is returned as is; with false, smaller ones are enlarged. A
	 * square takes the else branch. The input is not recycled.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int lengthGraterSide, boolean isShrink)
	{
		if(null==bitmap)	return null;
		
		int bitmap_width = bitmap.getWidth();
		int bitmap_height = bitmap.getHeight();
		
		if (isShrink == true)
		{
			if (bitmap_width  <= lengthGraterSide && bitmap_height <= lengthGraterSide)
				return bitmap;
		}
		
		float resize_ratio;
		int resize_width, resize_height;
		
		if(bitmap_width > bitmap_height)
		{
			resize_ratio = (float)lengthGraterSide / bitmap_width;
			resize_width = lengthGraterSide;
			// Truncates: 4000x3001 to 1000 gives a ratio of 0.25 and a height of 750.
			resize_height = (int)(bitmap_height * resize_ratio);
		}
		else
		{
			resize_ratio = (float)lengthGraterSide / bitmap_height;			
			resize_width = (int)(bitmap_width * resize_ratio);
			resize_height = lengthGraterSide;
		}
		
		bitmap = Bitmap.createScaledBitmap(bitmap, resize_width, resize_height, true);
		
		return bitmap;
	}
	
	/**
	 * Scales the bitmap to a square.
	 * @param bitmap
	 * @param lengthGraterSide       side length of the square
	 * @return
	 */
	public static Bitmap resizeSquare(Bitmap bitmap, int lengthGraterSide){
		// Ignores the aspect ratio, so a non-square bitmap is stretched.
		if(null==bitmap)	return null;
		
		bitmap = Bitmap.createScaledBitmap(bitmap, lengthGraterSide, lengthGraterSide, true);
		
		return bitmap;
	}
	
	/**
	 * 크롭시작기준 - 비트맵을 자를기준.
	 * CROP_START - 왼쪽 또는 위쪽 혹은 왼쪽위
	 * CROP_END - 오른쪽 또는 아래쪽 혹은 오른쪽아래
	 * CROP_CENTER - 중앙기준 양쪽
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, int startAxis)
	{
	        // Crops to a square whose side is the shorter side. Example: 1200x800 with CROP_CENTER
	        // gives x = 200, keeping columns 200 to 999. A square input is returned as given.
	        if(bitmap == null)
                return null;

            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            int cropSize;
            int x=0, y=0;

            if(srcWidth > srcHeight) {
                cropSize = srcHeight;

                switch(startAxis) {
                    case(CROP_START) :
                        x = 0;
                        break;
                    case(CROP_END) :
                        x = srcWidth - srcHeight;
                        break;
                    case(CROP_CENTER):
                    default:
                        // The integer division happens before ceil, so an odd difference rounds
                        // down: 801 gives 400.
                        x = (int )Math.ceil((srcWidth - srcHeight)/2) ;
                }

                bitmap = Bitmap.createBitmap(bitmap, x, y, cropSize, cropSize);
            } else if(srcWidth < srcHeight) {
                cropSize = srcWidth;

                switch(startAxis) {
                    case(CROP_START) :
                        y = 0;
                        break;
                    case(CROP_END) :
                        y = srcHeight - srcWidth;
                        break;
                    case(CROP_CENTER):
                    default:
                        y = (int )Math.ceil((srcHeight - srcWidth)/2) ;
                }
                bitmap = Bitmap.createBitmap(bitmap, x, y, cropSize, cropSize);
            }


		return bitmap;
	}

	/**
	 * Crops from the centre by default.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap) {
		return cropBitmap(bitmap, CROP_CENTER);
	}
}

/*
 * Static helpers for files and photos on external storage. They create a working folder with a
 * .nomedia marker, copy files in 4096-byte chunks to other files or to app-private storage, and
 * turn content URIs into file paths or display names through MediaStore queries. They also decode
 * photos downscaled and turned upright by their EXIF orientation: SafeDecodeBitmapFile chains the
 * decode with GetExifOrientation and GetRotatedBitmap. The recursive listing and deletion walk a
 * directory tree depth first. Caught I/O errors are printed or ignored instead of being thrown, so
 * callers learn of failure only through null results.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BNB_File_Manager {
	/**
	 * Working folder under the external storage root, computed once when the class loads.
	 */
	public static String default_path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"temp_bnb";
    /**
     * Creates the folder with any missing parents, then an empty .nomedia file inside it, which
     * tells the Android media scanner to skip the folder. Each step is skipped when its target
     * already exists, so repeated calls change nothing.
     */
    public static void Create_Default_Forder() {
        try {
            File dir = new File( default_path );
            if(!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File( default_path+File.separator+".nomedia" );
            if(!file.exists()) {
                file.createNewFile();
            }
        } catch(IOException e) { e.printStackTrace(); }
    }	
    
    /**
     * Creates fout or truncates it, then fills it with fin's bytes. Try-with-resources closes both
     * streams even when a read or write fails. A missing source or an unwritable target is only
     * printed.
     */
    public static void copyFile(File fin, File fout) {
		try (FileInputStream in = new FileInputStream(fin);
			 FileOutputStream out = new FileOutputStream(fout)) {
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ( ( len = in.read(buf ) ) > 0) { out.write(buf, 0, len);	}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The copy goes to the app's private files directory under name, replacing any existing file
	 * there because MODE_PRIVATE does not append.
	 */
	public static void copyFileToInternal(Context me, File fin, String name) {
		
		// The source is opened first, so a missing one leaves no empty file behind.
		try (FileInputStream in = new FileInputStream(fin);
			 FileOutputStream out = me.openFileOutput(name, Context.MODE_PRIVATE)) {
			byte[] buf = new byte[4096];
			int len;
			while (true) {
				len = in.read(buf);
				// Passes each read length to Pog.Log, including the final -1 at end of file.
				Pog.Log(len);
				if (len <= 0) break;
				out.write(buf, 0, len);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Queries the path column of uri, or of the whole external images collection when uri is null.
	 * Rows are sorted newest-modified first, so a null uri yields the most recently modified
	 * image. Returns null when there is no cursor or no row.
	 */
	public static File getFile_from_AlbumUri(Context me, Uri uri)
	{		
		String[] projection = { MediaStore.Images.Media.DATA };
		uri = null==uri ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : uri;
		Cursor cursor = me.getContentResolver().query(uri, projection, null, null, "date_modified desc");
		if(cursor!=null && cursor.getCount()>=1)
		{
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst(); 		
			String res_path = cursor.getString(column_index);
			// The cursor must be closed before the early return or it would stay open.
			if(cursor!=null)				cursor.close();
			return new File(res_path);
		}
		if(cursor!=null)	cursor.close();
		return null;
	}
	
	/**
	 * Returns the item's display name, or null when the query gives no cursor or no row. me must
	 * really be an Activity, or the cast throws ClassCastException.
	 */
	public static String getNameInUri(Context me, Uri content) {
	    String result = null;
        String[] projection = { MediaStore.Images.Media.DISPLAY_NAME };
        Cursor j_result = ((Activity) me).getContentResolver().query(content, projection, null, null, null);
        if (j_result != null && j_result.moveToFirst()) {
            int columnIndex = j_result.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            result = j_result.getString(columnIndex);
        }
        if (j_result != null) j_result.close();
		return result;
	}
	/**
	 * Same query shape as getNameInUri, but it reads the DATA column, a filesystem path. The
	 * result stays null when no row comes back.
	 */
	public static String getUriPath(Context me, Uri content) {
		String result = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor j_result = ((Activity) me).getContentResolver().query(content, projection, null, null, null);
        if (j_result != null && j_result.moveToFirst()) {
            int columnIndex = j_result.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            result = j_result.getString(columnIndex);
        }
        if (j_result != null) j_result.close();
		return result;
	}
	
	/**
	 * Paths equal ignoring case return at once. Opening the output truncates the file, so copying
	 * a file onto itself would erase it before it is read.
	 */
	public static void copyFile(String input, String output) {
		if(input.equalsIgnoreCase(output))	return;
		try {
			File fin =new File(input);
			File fout =new File(output);
			try (FileInputStream in = new FileInputStream(fin);
				 FileOutputStream out = new FileOutputStream(fout)) {
				byte[] buf = new byte[4096];
				int len;
				while ( ( len = in.read(buf ) ) > 0) { out.write(buf, 0, len);	}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    /**
     * The boolean from delete is ignored, so a missing or undeletable file passes silently.
     */
    public static void deleteFile(String name) {
        File del= new File(name);
        del.delete();
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: the rotate-90, -180 and -270 tags give
     * 90, 180 and 270. A missing tag, an unreadable file or any other value gives 0. It is
     * synchronized on the class, like the other two image helpers.
     */
    public static synchronized int GetExifOrientation(String filepath)
    {
        int degree = 0;
        ExifInterface exif = null;

        try
        {
            exif = new ExifInterface(filepath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (exif != null)
        {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }

            }
        }
        return degree;
    }

    /**
     * Rotates around the centre and returns the rotated copy. A degree of 0 or a null bitmap is
     * returned as given. When a new bitmap is made, the input is recycled, so callers must use
     * only the returned one. On OutOfMemoryError the original comes back unrotated.
     */
    public static synchronized Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees)
    {
        if (degrees != 0 && bitmap != null)
        {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try
            {
                Bitmap converted_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can return the same instance, and recycling it would then destroy
                // the result.
                if (bitmap != converted_bitmap)
                {
                    bitmap.recycle();
                    bitmap = converted_bitmap;
                }
            }
            catch (OutOfMemoryError ex)
            {
                // keep the unrotated bitmap
            }
        }
        return bitmap;
    }

    /**
     * Decodes in two passes. The first reads only the dimensions, and the second subsamples so the
     * longer side is about 1024 px or less; the result is then turned upright. Returns null on
     * OutOfMemoryError.
     */
    public static synchronized Bitmap SafeDecodeBitmapFile(String strFilePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
            // filled.
            Bitmap bitmap = BitmapFactory.decodeFile(strFilePath, options);

            int pictureWidth = options.outWidth;
            int pictureHeight = options.outHeight;

            int pixel_max = 1024;
            int size_max = (pictureWidth > pictureHeight) ? pictureWidth : pictureHeight;
            // Rounded up: a 2000x1500 photo gives 2, so it decodes at 1000x750. Anything at or under
            // 1024 px gives 1.
            options.inSampleSize = (int) Math.ceil((double) (size_max) / pixel_max);

            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inDither = true;

            bitmap = BitmapFactory.decodeFile(strFilePath, options);
            // Rotating after subsampling means the matrix copy is made from the smaller bitmap.
            bitmap = GetRotatedBitmap(bitmap, GetExifOrientation(strFilePath));
            return bitmap;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
	
	
	/**
	 * Logs each entry's path and length, recursing into directories depth first. An IOException
	 * from getCanonicalPath silently ends the listing at that level.
	 */
	public static void print_dir_list_info(String path)
    {
		Pog.Log("print_dir_list_info");
		File file = new File(path);
        File[] fileList = file.listFiles();
        // A missing path or a plain file has no list.
        if (fileList == null) return;
        
        try
        {
            for (int i = 0 ; i < fileList.length ; i++)
            {
                File rFile = fileList[i];
                if (rFile.isFile())
                {
                    Pog.Log("파일: " + rFile.getPath() + ", size:" + rFile.length() );
                }
                else if (rFile.isDirectory())
                {
                	Pog.Log("파일: " + rFile.getPath() + ", size:" + rFile.length() );
                    print_dir_list_info(rFile.getCanonicalPath());
                }
            }
        }catch(IOException ioException)
        {
        }
    }
    /**
     * Empties path recursively but leaves path itself in place. Delete results are ignored, so
     * entries that can't be removed stay, and their parent directory then fails to delete too.
     */
    public static void delete_all(String path) {
        File dir = new File(path);
        File[] fileList = dir.listFiles();
        // A missing path or a plain file has nothing beneath it.
        if (fileList == null) return;
        try {
            for(int i=0 ; i<fileList.length ; i++) {
                File file = fileList[i];
                if(file.isFile()) {
                    file.delete();
                } else if(file.isDirectory()) {
                    // empty the sub directory first so it can be deleted
                    delete_all(file.getCanonicalPath());
                    file.delete();
                }
            }
        } catch(IOException e){
        }
    }

}

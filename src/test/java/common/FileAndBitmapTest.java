/*
 * Runs BNB_File_Manager and BitmapTools on real files in a JUnit temporary folder and on bitmaps
 * from grid(), whose pixels carry their own coordinates. Because of that, crops and tiles can be
 * checked by reading a single colour channel. jpeg() writes such a grid as a JPEG and stamps an
 * EXIF orientation tag on it, which feeds the orientation and decode-with-rotation checks. The
 * tests cover copying and deleting files, reading an image path from a content cursor, decoding
 * with size limits and EXIF rotation, and mosaic, resize and crop results.
 */
package common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileAndBitmapTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** Each pixel's red is its column, green its row. */
	static Bitmap grid(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Taking x % 256 keeps each channel in 0..255 on wide grids: in an 800-wide grid, column
		// 300 gets red 44.
		for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) b.setPixel(x, y, Color.rgb(x % 256, y % 256, 200));
		return b;
	}

	File jpeg(int w, int h, int orientation) throws Exception {
		File f = tmp.newFile();
		// The JPEG is lossy at quality 90, so the tests check only the sizes of decoded files,
		// never their pixels.
		try (FileOutputStream out = new FileOutputStream(f)) { grid(w, h).compress(Bitmap.CompressFormat.JPEG, 90, out); }
		ExifInterface exif = new ExifInterface(f.getPath());
		// The tag is set on the finished file, and saveAttributes writes it back into that file.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return f;
	}

	@Test
	public void filesAreCopiedAndCleared() throws Exception {
		BNB_File_Manager.Create_Default_Forder();
		// The second call runs with the folder already made and must not fail.
		BNB_File_Manager.Create_Default_Forder();
		assertTrue(BNB_File_Manager.default_path.endsWith(File.separator + "temp_bnb"));
		assertTrue(new File(BNB_File_Manager.default_path, ".nomedia").isFile());

		byte[] data = new byte[10000];
		new Random(1).nextBytes(data);
		File a = tmp.newFile("a.bin"), b = new File(tmp.getRoot(), "b.bin"), c = new File(tmp.getRoot(), "c.bin");
		Files.write(a.toPath(), data);
		BNB_File_Manager.copyFile(a, b);
		BNB_File_Manager.copyFile(a.getPath(), c.getPath());
		// Copies onto the upper-cased name of the source; the check below expects no file with
		// that name to exist afterwards.
		BNB_File_Manager.copyFile(a.getPath(), a.getPath().toUpperCase());
		BNB_File_Manager.copyFileToInternal(RuntimeEnvironment.getApplication(), a, "copy.bin");
		assertArrayEquals(data, Files.readAllBytes(b.toPath()));
		assertArrayEquals(data, Files.readAllBytes(c.toPath()));
		assertFalse(new File(a.getPath().toUpperCase()).exists());
		assertArrayEquals(data, Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "copy.bin").toPath()));

		BNB_File_Manager.deleteFile(c.getPath());
		// Deleting a file that is already gone must not throw.
		BNB_File_Manager.deleteFile(c.getPath());
		assertFalse(c.exists());
		File sub = tmp.newFolder("sub", "deeper");
		new File(sub, "x").createNewFile();
		// delete_all removes the folder's contents, including nested folders, but keeps the folder
		// itself.
		BNB_File_Manager.delete_all(tmp.getRoot().getPath());
		assertTrue(tmp.getRoot().isDirectory());
		assertEquals(0, tmp.getRoot().list().length);
		// A path that does not exist must not throw.
		BNB_File_Manager.delete_all(new File(tmp.getRoot(), "not yet made").getPath());
	}

	@Test
	public void pickedImagePathIsReadAndItsCursorClosed() {
		RoboCursor rows = new RoboCursor();
		rows.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		rows.setResults(new Object[][] {{"/sdcard/DCIM/a.jpg"}});
		Uri picked = Uri.parse("content://bnb.test.gallery/images/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(picked, rows);
		// The path comes from the single DATA row the resolver returns for this Uri, and the
		// helper must close the cursor afterwards.
		assertEquals("/sdcard/DCIM/a.jpg", BitmapTools.get_image_path_from_intent(RuntimeEnvironment.getApplication(), new Intent().setData(picked)));
		assertTrue(rows.isClosed());
	}

	@Test
	public void photosAreDecodedSmallerAndTurnedByExif() throws Exception {
		File turned = jpeg(40, 20, ExifInterface.ORIENTATION_ROTATE_90);
		assertEquals(90, BNB_File_Manager.GetExifOrientation(turned.getPath()));
		assertEquals(180, BNB_File_Manager.GetExifOrientation(jpeg(4, 4, ExifInterface.ORIENTATION_ROTATE_180).getPath()));
		assertEquals(0, BNB_File_Manager.GetExifOrientation(jpeg(4, 4, ExifInterface.ORIENTATION_NORMAL).getPath()));
		// A missing file gives 0, the same as a normal orientation.
		assertEquals(0, BNB_File_Manager.GetExifOrientation(new File(tmp.getRoot(), "none.jpg").getPath()));

		// Both decoders apply the 90° tag, so the 40×20 picture comes back 20×40.
		for (Bitmap b : new Bitmap[] {BNB_File_Manager.SafeDecodeBitmapFile(turned.getPath()), BitmapTools.get_bitmap(null, turned.getPath(), 1000)}) {
			assertEquals(20, b.getWidth());
			assertEquals(40, b.getHeight());
		}
		// A 2000-pixel-wide photo comes back 1000 wide, half its width.
		assertEquals(1000, BNB_File_Manager.SafeDecodeBitmapFile(jpeg(2000, 8, ExifInterface.ORIENTATION_NORMAL).getPath()).getWidth());
		// Turning by 270° makes the 400×200 picture 200×400; fitting its longer side to 100 gives
		// 50×100.
		Bitmap small = BitmapTools.get_bitmap(null, jpeg(400, 200, ExifInterface.ORIENTATION_ROTATE_270).getPath(), 100);
		assertEquals(50, small.getWidth());
		assertEquals(100, small.getHeight());

		Bitmap in = grid(40, 20);
		// An angle of 0 returns the same object, while a real rotation recycles the input bitmap.
		assertSame(in, BNB_File_Manager.GetRotatedBitmap(in, 0));
		assertSize(20, 40, BNB_File_Manager.GetRotatedBitmap(in, 90));
		assertTrue(in.isRecycled());
	}

	@Test
	public void bitmapsAreTiledScaledAndCropped() {
		// On this 20×10 grid the tiles are ten columns wide: columns 0–9 read red 5 and columns
		// 10–19 read red 15, and all rows read green 5.
		Bitmap mosaic = BitmapTools.getMosaicsBitmap(grid(20, 10), 0.1);
		assertEquals(Color.rgb(5, 5, 200), mosaic.getPixel(0, 0));
		assertEquals(Color.rgb(15, 5, 200), mosaic.getPixel(19, 0));

		Bitmap wide = grid(800, 600), tall = grid(300, 600);
		// The limit applies to the longer side and keeps the aspect ratio: 800×600 becomes 400×300
		// and 300×600 becomes 200×400.
		assertSize(400, 300, BitmapTools.resizeBitmap(wide, 400));
		assertSize(200, 400, BitmapTools.resizeBitmap(tall, 400));
		// A bitmap whose longer side already equals the limit is returned unchanged; with false
		// the 600-high bitmap is enlarged to 600×1200.
		assertSame(tall, BitmapTools.resizeBitmap(tall, 600));
		assertSize(600, 1200, BitmapTools.resizeBitmap(tall, 1200, false));
		assertSize(30, 30, BitmapTools.resizeSquare(wide, 30));

		Bitmap strip = grid(30, 10);
		// The 30×10 strip is cropped to 10×10. CROP_START begins at column 0, the default at
		// column 10 (the centre) and CROP_END at column 20; for the 10×30 grid the same rule
		// applies to rows.
		assertEquals(0, Color.red(BitmapTools.cropBitmap(strip, BitmapTools.CROP_START).getPixel(0, 0)));
		assertEquals(10, Color.red(BitmapTools.cropBitmap(strip).getPixel(0, 0)));
		Bitmap end = BitmapTools.cropBitmap(strip, BitmapTools.CROP_END);
		assertSize(10, 10, end);
		assertEquals(20, Color.red(end.getPixel(0, 0)));
		assertEquals(20, Color.green(BitmapTools.cropBitmap(grid(10, 30), BitmapTools.CROP_END).getPixel(0, 0)));
		assertEquals(10, Color.green(BitmapTools.cropBitmap(grid(10, 30)).getPixel(0, 0)));
		Bitmap square = grid(10, 10);
		// A square bitmap needs no crop and comes back as the same object.
		assertSame(square, BitmapTools.cropBitmap(square));
	}

	static void assertSize(int w, int h, Bitmap b) {
		assertEquals(w, b.getWidth());
		assertEquals(h, b.getHeight());
	}
}

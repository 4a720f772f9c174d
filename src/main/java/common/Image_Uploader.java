/*
 * Uploads queued bitmaps as JPEG multipart POSTs on a background daemon thread and reports the
 * outcome to a Handler. Callers queue images with Add, then call Upload. The thread sends each
 * non-null bitmap in order through HttpFileUpload. It retries a failed image up to twice and stops
 * at the first image that still fails. HttpFileUpload writes the server's reply into the shared
 * result_code and result_msg fields, and their final values are posted to the handler as the
 * message's what and obj.
 */
package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Image_Uploader
{
    /**
     * SUCCESE is the value the server's first reply line must equal; FAIL equals the int default
     * of result_code.
     */
    public static int SUCCESE = 1;
    public static int FAIL = 0;
    public String upload_url;
    public ArrayList<Upload_Data> datas;

    private Context context;
    private String parameter;
    /**
     * Shared by HttpFileUpload and the upload thread. It holds -2 after an exception or an
     * unparsable reply, and otherwise the server's code.
     */
    private int result_code;
    private String result_msg;


    public Image_Uploader(Context context, String parameter, String upload_url)
    {
        this.context = context;
        this.parameter = parameter;
        this.upload_url = upload_url;
        datas = new ArrayList<>();
    }

    /**
     * Uses JPEG quality 90 when the caller gives none.
     */
    public void Add(Bitmap bitmap, String db_field_name)
    {
        Add(bitmap, db_field_name, 90);
    }

    public void Add(Bitmap bitmap, String db_field_name, int image_quality)
    {
        datas.add(new Upload_Data(bitmap, db_field_name, image_quality));
    }

    public void Upload(final Handler handler)
    {
        Thread upload_thread = new Thread()
        {
            public void run() {

                // With no non-null bitmaps no request is made, and the handler receives the
                // previous result_code, which is 0 (FAIL) on a fresh instance.
                for(int i=0; i<datas.size(); i++)
                {
                    Upload_Data data = datas.get(i);
                    if(data.bitmap != null)
                    {
                        // the server answers 1 when the upload succeeded; otherwise retry up to two more times
                        result_code = HttpFileUpload(data);
                        if (result_code != SUCCESE) result_code = HttpFileUpload(data);
                        if (result_code != SUCCESE) result_code = HttpFileUpload(data);
                        if (result_code != SUCCESE) break;
                    }
                }

                // what carries the code and obj the server's second reply line, or null if no
                // reply was ever read.
                Message.obtain(handler, result_code, result_msg).sendToTarget();
            }
        };

        upload_thread.setDaemon(true);
        upload_thread.start();
    }

    private int HttpFileUpload(Upload_Data upload_data)
    {
        // -2 is returned whenever anything below throws, including a first reply line that is not
        // an integer, because the assignment from parseInt never completes.
        result_code = -2;

        try
        {
            String twoHyphens = "--";
            String boundary = "*****";
            String lineEnd = "\r\n";
            String mimeType = "multipart/form-data;boundary=" + boundary;

            String urlApi = upload_url;

            // 1. url에 parameter와 필드 이름을 포함시킨다.
            urlApi += "?parameter=" + parameter + "&name=" + upload_data.db_field_name;

            //1.1 bitmap image compress
            ByteArrayOutputStream bao = new ByteArrayOutputStream();

            //2. Bitmap 압축 ( Bitmap -> ByteArrayOutputStream )
            upload_data.bitmap.compress(Bitmap.CompressFormat.JPEG, upload_data.image_quality, bao);
            byte[] ba = bao.toByteArray();

            //3. 전송을 위해 InputStream 변환 ( ByteArrayOutputStream -> ByteArrayInputStream )
            ByteArrayInputStream bis = new ByteArrayInputStream(ba);

            //4. 이미지 전송 위한 http url 접속
            URL url = new URL(urlApi);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", mimeType);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // Writes a single part named uploadedfile with filename temp_image. It is framed by
            // the ***** boundary that the Content-Type header declares and closed by the boundary
            // with trailing hyphens.
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"temp_image\"" + lineEnd);
            dos.writeBytes(lineEnd);

            // Copies in chunks of at most 1024 bytes. For example, 2500 bytes go out as 1024, 1024
            // and 452; then available() is 0, the read asks for 0 bytes, returns 0, and the loop
            // ends.
            int bytesAvailable = bis.available();
            int maxBufferSize = 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = bis.read(buffer, 0, bufferSize);

            while (bytesRead > 0)
            {
                dos.write(buffer, 0, bufferSize);
                bytesAvailable = bis.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = bis.read(buffer, 0, bufferSize);
            }

            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            dos.flush();

            //5. http server 회신
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

            // Reply format: the first line is an integer code and the second line a message kept
            // in result_msg.
            result_code = Integer.parseInt(br.readLine());
            result_msg = br.readLine();

            conn.disconnect();
            dos.close();
            br.close();
            bis.close();
            bao.close();
        }
        catch (Exception e)
        {
            // Failures are only passed to Pog.Log, so the caller learns of them only through the
            // -2 code.
            Pog.Log("exception " + e.getMessage());
        }

        return result_code;
    }


    /**
     * A non-static inner class, so each instance belongs to an Image_Uploader; it holds one queued
     * bitmap, its target field name and its JPEG quality.
     */
    public class Upload_Data
    {
        public Bitmap bitmap;
        public String db_field_name;
        public int image_quality;

        public Upload_Data(Bitmap bitmap, String db_field_name, int image_quality)
        {
            this.bitmap = bitmap;
            this.db_field_name = db_field_name;
            this.image_quality = image_quality;
        }
    }

}

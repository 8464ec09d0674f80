/*
 * Loads a JSON object for activities extending this class: if a named archive exists in the app's
 * files directory, one entry is read as text, otherwise a fixed string is used, and either text
 * goes through ProtectorHolder.decode before parsing. loadJsonArray pulls one array from that
 * object, and both return null on any failure.
 */
package app.json;

import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ProtectorHolder;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import java.util.List;
import base.BaseActivity;
import util.StringDecoder;

public abstract class JsonArchiveActivity extends BaseActivity{
    public JSONObject loadJson(){
        JSONObject obj = null;
        File file = new File(getFilesDir(), StringDecoder.decode("",""));
        try{
            // Only the archive's presence picks the source, so an existing but unreadable archive
            // yields null, not the fallback string.
            if(file.exists()){
                ZipFile zipFile = new ZipFile(file);
                String entryName = StringDecoder.decode("","");
                // An empty entry name throws before any lookup, ending in the outer catch with a
                // null result.
                if(!StringDecoder.isNotEmpty(entryName)){
                    throw new ZipException("input file name is emtpy or null, cannot get FileHeader");
                }
                List<FileHeader> headers = zipFile.getFileHeaders();
                // the entry is only looked up once the archive's directory has been read
                ZipInputStream in = zipFile.getInputStream(headers != null ? zipFile.getFileHeader(entryName) : null);
                StringBuilder source = new StringBuilder();
                try(BufferedReader rd = new BufferedReader(new InputStreamReader(in))){
                    char[] buf = new char[1024];
                    int n;
                    // Chunks of up to 1024 chars are appended until read returns -1 at end of
                    // stream.
                    while((n = rd.read(buf, 0, buf.length)) > 0){
                        source.append(buf, 0, n);
                    }
                }catch(Exception ignore){}
                obj = new JSONObject(ProtectorHolder.decode(source.toString()));
            }else{
                obj = new JSONObject(ProtectorHolder.decode(StringDecoder.decode("","")));
            }
        }catch(Exception e){
            obj = null;
        }
        return obj;
    }

    public JSONArray loadJsonArray(){
        try{
            // A null from loadJson makes this call throw, and the catch turns that into null, so
            // callers get null whether the object or the array is missing.
            return loadJson().getJSONArray(StringDecoder.decode("",""));
        }catch(Exception e){
            return null;
        }
    }

    public void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
}

package com.talrelio.movieguide2019;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The player: the movie's title, its subtitles and its sources by name. A tapped source plays in
 * the VideoView and becomes the result: closing after a source played, by any way out, returns
 * RESULT_OK with its link as "editTextValue", else RESULT_CANCELED. A tapped subtitle's WebVTT file
 * is fetched and added to the VideoView as a subtitle track; one that can't be fetched adds nothing.
 */
public class movugras extends AppCompatActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);

        ArrayList<String> names = listExtra("src");
        ArrayList<String> links = listExtra("link");

        TextView title = findViewById(R.id.txt_title);
        title.setText(getIntent().getStringExtra("title"));
        videoView = findViewById(R.id.video);

        ArrayList<String> subNames = listExtra("subs");
        ArrayList<String> subLinks = listExtra("subs_url");
        ListView subtitles = findViewById(R.id.list_subs);
        subtitles.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, subNames));
        subtitles.setOnItemClickListener((parent, view, position, id) ->
                new LoadSubtitleTask(subNames.get(position)).execute(subLinks.get(position)));

        ListView sources = findViewById(R.id.list_sources);
        sources.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        sources.setOnItemClickListener((parent, view, position, id) -> play(links.get(position)));
    }

    private ArrayList<String> listExtra(String key) {
        ArrayList<String> list = getIntent().getStringArrayListExtra(key);
        return list != null ? list : new ArrayList<>();
    }

    private void play(String link) {
        setResult(RESULT_OK, new Intent().putExtra("editTextValue", link));
        videoView.setVideoURI(Uri.parse(link));
        videoView.start();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadSubtitleTask extends AsyncTask<String, Void, String> {
        private final String language;

        LoadSubtitleTask(String language) {
            this.language = language;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                return HttpClient.fetch(strings[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String vtt) {
            super.onPostExecute(vtt);
            if (vtt != null) {
                videoView.addSubtitleSource(new ByteArrayInputStream(vtt.getBytes(StandardCharsets.UTF_8)),
                        MediaFormat.createSubtitleFormat(MediaFormat.MIMETYPE_TEXT_VTT, language));
            }
        }
    }
}

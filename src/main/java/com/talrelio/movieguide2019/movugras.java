package com.talrelio.movieguide2019;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The player: the movie's title, its sources by name and its subtitles. A tapped source plays in
 * the VideoView and becomes the result: closing after a source played, by any way out, returns
 * RESULT_OK with its link as "editTextValue", else RESULT_CANCELED.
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
        TextView subs = findViewById(R.id.txt_subs);
        subs.setText(TextUtils.join(", ", listExtra("subs")));
        videoView = findViewById(R.id.video);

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
}

/*
 * Stand-in for the picker screen of the com.wkq.file file picker library (not served by any
 * registry): lists the files with the wanted extensions found on external storage, lets the user
 * tick up to the maximum and returns them. Needs a manifest entry.
 */
package com.wkq.file.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilePickerActivity extends Activity {

    static final String EXTRA_TYPES = "file_types";
    static final String EXTRA_MAX = "max_num";
    static final String EXTRA_RESULT_CODE = "result_code";

    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> types = getIntent().getStringArrayListExtra(EXTRA_TYPES);
        final int maxNum = getIntent().getIntExtra(EXTRA_MAX, 1);
        final int resultCode = getIntent().getIntExtra(EXTRA_RESULT_CODE, RESULT_OK);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        title.setText("正在查找文件...");
        title.setPadding(24, 24, 24, 24);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<>());
        listView.setAdapter(adapter);
        Button ok = new Button(this);
        ok.setText("确定");
        root.addView(title);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(ok);
        setContentView(root);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listView.getCheckedItemCount() > maxNum) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "最多选择" + maxNum + "个文件", Toast.LENGTH_SHORT).show();
            }
        });
        ok.setOnClickListener(v -> {
            ArrayList<File> picked = new ArrayList<>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < files.size(); i++) {
                if (checked.get(i)) {
                    picked.add(files.get(i));
                }
            }
            setResult(resultCode, new Intent().putExtra("result", new FilePickerResult(picked)));
            finish();
        });

        final File dir = Environment.getExternalStorageDirectory();
        new Thread(() -> {
            final List<File> found = new ArrayList<>();
            scan(dir, types, found);
            runOnUiThread(() -> {
                files.addAll(found);
                for (File f : found) {
                    adapter.add(f.getName() + "\n" + f.getParent());
                }
                title.setText(found.isEmpty() ? "没有找到文件" : "选择文件(最多" + maxNum + "个)");
            });
        }).start();
    }

    private static void scan(File dir, List<String> types, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (name.startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                scan(f, types, out);
            } else {
                for (String type : types) {
                    if (name.endsWith(type.toLowerCase(Locale.ROOT))) {
                        out.add(f);
                        break;
                    }
                }
            }
        }
    }
}

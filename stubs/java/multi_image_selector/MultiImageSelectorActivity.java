/* Replacement for the multi-image-selector library: a working picker of the image files (jpg, jpeg,
 * png, gif, webp) in the public Pictures and DCIM folders (a few levels deep) and the app's own
 * Pictures folder, newest first. Done returns RESULT_OK with EXTRA_RESULT = the absolute paths in
 * selection order; Back returns RESULT_CANCELED (the Activity default). EXTRA_SHOW_CAMERA is
 * ignored: there is no camera cell. */
package multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /** View ids, for finding the views in tests. */
    public static final int TITLE_ID = View.generateViewId();
    public static final int DONE_ID = View.generateViewId();
    public static final int GRID_ID = View.generateViewId();

    private static final int COLUMNS = 3;
    private static final int SCAN_DEPTH = 4;

    private final List<String> images = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService decoder;
    private LruCache<String, Bitmap> thumbnails;
    private int maxCount;
    private int mode;
    private int cellSize;
    private TextView title;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        thumbnails = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        decoder = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "thumbnails");
                thread.setDaemon(true);
                return thread;
            }
        });
        images.addAll(findImages());

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.DKGRAY);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(this);
        title.setId(TITLE_ID);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(24, 0, 0, 0);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button done = new Button(this);
        done.setId(DONE_ID);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        bar.addView(done);

        // One flat grid of every image found; unlike the library, there is no folder list for
        // switching between albums.
        GridView grid = new GridView(this);
        grid.setId(GRID_ID);
        grid.setNumColumns(COLUMNS);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position));
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateTitle();
    }

    @Override
    protected void onDestroy() {
        decoder.shutdownNow();
        super.onDestroy();
    }

    private void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (mode == MODE_SINGLE) {
            selected.add(path);
            finishWithResult();
            return;
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    private void updateTitle() {
        title.setText(mode == MODE_SINGLE ? "选择图片" : "选择图片(" + selected.size() + "/" + maxCount + ")");
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Walks the three folders on disk rather than querying Android's MediaStore image table as the
     * library does. Pictures stored elsewhere, or nested deeper than SCAN_DEPTH allows, are
     * therefore not offered.
     */
    private List<String> findImages() {
        List<File> files = new ArrayList<File>();
        Set<String> seen = new LinkedHashSet<String>();
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SCAN_DEPTH, files, seen);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), SCAN_DEPTH, files, seen);
        scan(getExternalFilesDir(Environment.DIRECTORY_PICTURES), SCAN_DEPTH, files, seen);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long diff = b.lastModified() - a.lastModified();
                return diff != 0 ? (diff > 0 ? 1 : -1) : a.getAbsolutePath().compareTo(b.getAbsolutePath());
            }
        });
        List<String> paths = new ArrayList<String>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static void scan(File dir, int depth, List<File> files, Set<String> seen) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                if (depth > 1) {
                    scan(child, depth - 1, files, seen);
                }
            } else if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp")) && seen.add(child.getAbsolutePath())) {
                files.add(child);
            }
        }
    }

    /** Decodes a thumbnail of about cellSize pixels, never the full-size image. */
    private Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = Math.max(cellSize, 64);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void loadThumbnail(final ImageView view, final String path) {
        view.setTag(path);
        Bitmap cached = thumbnails.get(path);
        view.setImageBitmap(cached);
        if (cached != null) {
            return;
        }
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeThumbnail(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            thumbnails.put(path, bitmap);
                        }
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(MultiImageSelectorActivity.this);
                cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                ImageView image = new ImageView(MultiImageSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(Color.LTGRAY);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                TextView mark = new TextView(MultiImageSelectorActivity.this);
                mark.setText("✓");
                mark.setTextColor(Color.WHITE);
                mark.setTextSize(24);
                mark.setGravity(Gravity.TOP | Gravity.RIGHT);
                mark.setPadding(0, 8, 16, 0);
                mark.setBackgroundColor(0x66000000);
                cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            String path = images.get(position);
            String previous = (String) cell.getChildAt(0).getTag();
            if (!path.equals(previous)) {
                loadThumbnail((ImageView) cell.getChildAt(0), path);
            }
            cell.getChildAt(1).setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            return cell;
        }
    }
}

/*
 * Animates drawing an image onto an offscreen bitmap that onDraw shows. Each added image becomes a
 * Layer scaled to fit the canvas; buildUnits turns all layers into one flat list of drawing units
 * for the current draw type, and the frame Runnable on the main-thread Handler draws perFrame *
 * speed units every FRAME_TIME ms until the list ends, then calls drawFinish. Nothing plays until
 * onSizeChanged has created the bitmap and set isReady, so images added earlier start once the
 * size arrives. Settings are read from SetInfo at each restart, so changes show on the next
 * toStartPlay.
 */
package com.lorreza.autodraw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.lorreza.autodraw.bean.SetInfo;
import com.lorreza.autodraw.constants.Constant;
import com.lorreza.autodraw.myinterface.AutoDrawInteface;
import com.lorreza.autodraw.util.UiUtil;

import java.util.ArrayList;

/**
 * 自动绘画的画布：把处理好的图片按绘画类型一笔一笔画出来。
 * 图片先拆成"绘画单元"（笔画上的点、线条上的一列、点阵的一个点、像素块、一行像素），
 * 每帧画 perFrame * speed 个单元，用主线程 Handler 一帧一帧推进。
 * 颜色数组按 [x][y] 排列，-2 表示白色。类型4、5、7可以有多张图片（每个缩略图一张），交错画在一起。
 */
public class DrawOutlineView extends View {
    private static final int FRAME_TIME = 20;//每帧间隔(ms)
    /**
     * buildUnits sets perFrame to the ceiling of unitCount / FRAMES; for example 12000 units give
     * perFrame 20, so speed 1 ends in 600 frames (about 12 s) and speed 8 in 75.
     */
    private static final int FRAMES = 600;//速度为1时大约多少帧画完
    /**
     * Eight neighbour directions in screen coordinates (y grows downward): index 0 east, 2 south,
     * 4 west, 6 north, odd indexes the diagonals between.
     */
    private static final int[] DX = {1, 1, 0, -1, -1, -1, 0, 1};
    private static final int[] DY = {0, 1, 1, 1, 0, -1, -1, -1};
    /**
     * Offsets added to the current direction: straight on first, then one step either side, then
     * two, then three, and reversing last, so strokes prefer to keep their heading.
     */
    private static final int[] TURN = {0, 1, 7, 2, 6, 3, 5, 4};//先沿原方向，再逐渐转弯

    /**
     * Set by onSizeChanged and cleared by clear; toStartPlay and frame both do nothing while it is
     * false.
     */
    public boolean isReady = false;//有了大小和画布

    private AutoDrawInteface drawInteface;
    private int drawType = 0;
    private int speed = 2;
    private boolean isPause = false;
    private boolean isFinish = false;

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private ArrayList<Layer> layers = new ArrayList<>();

    //绘画单元，每个占4个int：图层, a, b, c
    private int[] units = new int[1024];
    /**
     * Counts units rather than ints, so 4 * unitCount ints of units are in use; drawIndex is the
     * next unit to draw, and curLayer is the layer whose matrix is on the canvas, -1 forcing the
     * first unit to install its own.
     */
    private int unitCount = 0;
    private int drawIndex = 0;
    private int perFrame = 1;
    private int curLayer = -1;

    /**
     * Copied from SetInfo by readSetting at each restart.
     */
    private int bgColor, paintColor, paintSize, paintAlpha, lineMargin;
    private boolean colorful;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint rowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();
    /**
     * Runs frame on the main thread, where invalidate may be called directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 一张图片：颜色数组、全彩类型的位图副本、放进画布的矩阵和区域
     */
    private static class Layer {
        /**
         * Indexed [x][y], so w is colors.length and h is colors[0].length; bmp is set only for the
         * full-color types.
         */
        int[][] colors;
        int w, h;
        Bitmap bmp;
        /**
         * matrix maps image pixels onto the canvas; zone is the image's rectangle on the canvas,
         * used by getImgZoneBmp.
         */
        Matrix matrix = new Matrix();
        RectF zone = new RectF();
    }

    public DrawOutlineView(Context context) {
        this(context, null);
    }

    public DrawOutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setDrawInteface(AutoDrawInteface drawInteface) {
        this.drawInteface = drawInteface;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    /**
     * @param speed 1、2、4、8，越大每帧画得越多
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Creating a bitmap with a zero or negative side would throw, so an empty size keeps the
        // old canvas.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The new canvas starts blank, so a resize loses what was drawn and any images are drawn
        // again from the start.
        Bitmap old = mBitmap;
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // readSetting may not have run yet, so the background comes straight from SetInfo.
        mCanvas.drawColor(SetInfo.get().getBgColor(), PorterDuff.Mode.SRC);
        UiUtil.clearBmp(old);
        isReady = true;
        if (!layers.isEmpty()) {
            toStartPlay();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    /**
     * 没有图片时点击画布打开选图，否则交给点击监听
     */
    @Override
    public boolean performClick() {
        if (layers.isEmpty() && drawInteface != null) {
            drawInteface.showSelectDialog();
            return true;
        }
        return super.performClick();
    }

    /**
     * @param index  缩略图的位置，已有就替换，没有就加一张
     * @param colors 按[x][y]排列的颜色，白色为-2
     */
    public void startDraw(int index, int[][] colors, Bitmap bmp) {
        // colors[0] gives the height, so an empty first column is rejected along with an empty
        // array.
        if (colors == null || colors.length == 0 || colors[0].length == 0) {
            return;
        }
        Layer layer = new Layer();
        layer.colors = colors;
        layer.w = colors.length;
        layer.h = colors[0].length;
        // The full-color types draw rows from this copy; without a usable bitmap the layer is not
        // added and nothing restarts.
        if (isFullColor()) {
            if (bmp == null || bmp.isRecycled()) {
                return;
            }
            //Activity 下次处理图片时会回收 bmp，这里留一份自己的
            layer.bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
        }
        // Any index outside the list appends; for example -1 or layers.size() both add a new
        // layer.
        if (index >= 0 && index < layers.size()) {
            UiUtil.clearBmp(layers.get(index).bmp);
            layers.set(index, layer);
        } else {
            layers.add(layer);
        }
        toStartPlay();
    }

    /**
     * @return 1 剩下的图片从头重画了，0 没有重画
     */
    public int removeData(int position) {
        if (position < 0 || position >= layers.size()) {
            return 0;
        }
        UiUtil.clearBmp(layers.remove(position).bmp);
        // With no layer left the loop stops and the canvas is wiped; the matrix is reset because
        // the last unit left a layer's matrix installed.
        if (layers.isEmpty()) {
            handler.removeCallbacks(frame);
            unitCount = 0;
            drawIndex = 0;
            isFinish = false;
            if (isReady) {
                mCanvas.setMatrix(null);
                mCanvas.drawColor(SetInfo.get().getBgColor(), PorterDuff.Mode.SRC);
            }
            invalidate();
            return 0;
        }
        // Returns 0 when the view has no size yet, since toStartPlay then does nothing.
        return toStartPlay();
    }

    /**
     * 按当前设置从头重画
     *
     * @return 1 开始画了，0 没有图片
     */
    public int toStartPlay() {
        if (layers.isEmpty() || !isReady) {
            return 0;
        }
        // Dropping a pending frame first keeps two drawing loops from running at once.
        handler.removeCallbacks(frame);
        readSetting();
        fitLayers();
        buildUnits();
        mCanvas.setMatrix(null);
        mCanvas.drawColor(bgColor, PorterDuff.Mode.SRC);
        // With curLayer at -1 the first unit reinstalls its layer's matrix after the reset above.
        curLayer = -1;
        drawIndex = 0;
        isPause = false;
        isFinish = false;
        invalidate();
        handler.post(frame);
        return 1;
    }

    /**
     * 暂停或继续；画完后再点就重画
     *
     * @return true 现在是暂停
     */
    public boolean playPause() {
        if (layers.isEmpty()) {
            return true;
        }
        // A finished drawing restarts instead of pausing, and false is returned because it is now
        // playing.
        if (isFinish) {
            return toStartPlay() != 1;
        }
        isPause = !isPause;
        // The pending frame is removed before resuming so one post never becomes two loops.
        handler.removeCallbacks(frame);
        if (!isPause) {
            handler.post(frame);
        }
        return isPause;
    }

    /**
     * 画好的图片（图片所在的区域）
     */
    public Bitmap getImgZoneBmp() {
        if (!isReady) {
            return null;
        }
        // The union of all layer zones is rounded outward and clipped to the bitmap; for example a
        // zone of (0, 140.5, 1080, 1079.5) on a 1080x1920 canvas gives (0, 140, 1080, 1080). With
        // no layers or no overlap the whole bitmap is used.
        RectF zone = new RectF();
        for (Layer layer : layers) {
            zone.union(layer.zone);
        }
        Rect r = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        if (!zone.isEmpty()) {
            Rect z = new Rect();
            zone.roundOut(z);
            if (!r.intersect(z)) {
                r.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            }
        }
        return Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
    }

    /**
     * After this isReady stays false until onSizeChanged runs again with a real size.
     */
    public void clear() {
        handler.removeCallbacks(frame);
        for (Layer layer : layers) {
            UiUtil.clearBmp(layer.bmp);
        }
        layers.clear();
        unitCount = 0;
        isReady = false;
        UiUtil.clearBmp(mBitmap);
        mBitmap = null;
        mCanvas = null;
    }

    private Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Returns without reposting, so the loop stays stopped until playPause or toStartPlay
            // posts frame again.
            if (isPause || !isReady) {
                return;
            }
            // For example perFrame 20 at speed 2 draws 40 units this frame, fewer on the last one.
            int end = Math.min(unitCount, drawIndex + perFrame * speed);
            for (; drawIndex < end; drawIndex++) {
                drawUnit(drawIndex);
            }
            invalidate();
            // frame is not reposted after the last unit, so drawFinish comes once per play.
            if (drawIndex >= unitCount) {
                isFinish = true;
                if (drawInteface != null) {
                    drawInteface.drawFinish();
                }
            } else {
                handler.postDelayed(this, FRAME_TIME);
            }
        }
    };

    private boolean isFullColor() {
        return drawType == Constant.DRAW_OIL || drawType == Constant.DRAW_CARTOON || drawType == Constant.DRAW_FUDIAO
                || drawType == Constant.DRAW_TRIANGLE || drawType == Constant.DRAW_OIL_2;
    }

    private void readSetting() {
        SetInfo info = SetInfo.get();
        bgColor = info.getBgColor();
        paintColor = info.getPaintColor();
        // A size of at least 1 and a margin of at least 0 keep every step in buildUnits positive,
        // so the grid loops move forward.
        paintSize = Math.max(1, info.getPaintSize());
        paintAlpha = info.getPaintAlpha();
        lineMargin = Math.max(0, info.getLineMargin());
        colorful = info.isColorful();
        // The alpha and the grayscale filter on rowPaint affect only the full-color row drawing.
        rowPaint.setAlpha(paintAlpha);
        if (colorful) {
            rowPaint.setColorFilter(null);
        } else {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            rowPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        }
    }

    /**
     * 图片按比例放进画布并居中
     */
    private void fitLayers() {
        for (Layer layer : layers) {
            // The smaller ratio fits the whole image and centres it; for example a 540x540 image
            // on a 1080x1920 canvas gets scale 2, dx 0 and dy 420.
            float scale = Math.min(mBitmap.getWidth() * 1f / layer.w, mBitmap.getHeight() * 1f / layer.h);
            float dx = (mBitmap.getWidth() - layer.w * scale) / 2;
            float dy = (mBitmap.getHeight() - layer.h * scale) / 2;
            layer.matrix.setScale(scale, scale);
            layer.matrix.postTranslate(dx, dy);
            layer.zone.set(dx, dy, dx + layer.w * scale, dy + layer.h * scale);
        }
    }

    private void addUnit(int layer, int a, int b, int c) {
        // Doubling keeps appends cheap; only the used part is copied.
        if (unitCount * 4 + 4 > units.length) {
            int[] bigger = new int[units.length * 2];
            System.arraycopy(units, 0, bigger, 0, unitCount * 4);
            units = bigger;
        }
        int i = unitCount * 4;
        units[i] = layer;
        units[i + 1] = a;
        units[i + 2] = b;
        units[i + 3] = c;
        unitCount++;
    }

    private void buildUnits() {
        unitCount = 0;
        switch (drawType) {
            case Constant.DRAW_HORIZAL_LINE:
                buildLines(true, false);
                break;
            case Constant.DRAW_VERTICAL_LINE:
                buildLines(false, true);
                break;
            case Constant.DRAW_HV_LINE:
                buildLines(true, true);
                break;
            case Constant.DRAW_POINT_SPACE:
            case Constant.DRAW_CIRCLE:
                buildDots();
                break;
            case Constant.DRAW_PIXEL_FILL:
                for (int li = 0; li < layers.size(); li++) {
                    Layer layer = layers.get(li);
                    // One unit per paintSize x paintSize block, row by row, with a and b its
                    // top-left corner.
                    for (int y = 0; y < layer.h; y += paintSize) {
                        for (int x = 0; x < layer.w; x += paintSize) {
                            addUnit(li, x, y, 0);
                        }
                    }
                }
                break;
            case Constant.DRAW_OIL:
            case Constant.DRAW_CARTOON:
            case Constant.DRAW_FUDIAO:
            case Constant.DRAW_TRIANGLE:
            case Constant.DRAW_OIL_2:
                for (int li = 0; li < layers.size(); li++) {
                    // One unit per image row; a is the row index.
                    for (int y = 0; y < layers.get(li).h; y++) {
                        addUnit(li, y, 0, 0);
                    }
                }
                break;
            default:
                for (int li = 0; li < layers.size(); li++) {
                    buildStrokes(li);
                }
                break;
        }
        // Ceiling division, at least 1; for example 1201 units give (1201 + 599) / 600 = 3 units
        // per frame.
        perFrame = Math.max(1, (unitCount + FRAMES - 1) / FRAMES);
    }

    /**
     * 每隔 size+margin 一条线，第k条线属于第 k%n 张图片，多张图片交错
     */
    private void buildLines(boolean horizontal, boolean vertical) {
        // Line k sits at k * step + step / 2; for example size 4 and margin 2 put lines at 3, 9,
        // 15 and so on.
        int step = paintSize + lineMargin;
        int n = layers.size();
        for (int dir = 0; dir < 2; dir++) {
            if ((dir == 0 && !horizontal) || (dir == 1 && !vertical)) {
                continue;
            }
            for (int k = 0; ; k++) {
                int pos = k * step + step / 2;
                boolean any = false;
                // Line k belongs to layer k % n, so with two images lines alternate between them.
                Layer layer = layers.get(k % n);
                int across = dir == 0 ? layer.h : layer.w;
                int along = dir == 0 ? layer.w : layer.h;
                // Lines continue while any layer is still tall (or wide) enough at pos; a layer
                // already passed just skips its turns.
                for (Layer l : layers) {
                    any |= pos < (dir == 0 ? l.h : l.w);
                }
                if (!any) {
                    break;
                }
                if (pos >= across) {
                    continue;
                }
                for (int p = 0; p < along; p++) {
                    // One unit per pixel along the line: a the direction, b the line position, c
                    // the place along it.
                    addUnit(k % n, dir, pos, p);
                }
            }
        }
    }

    /**
     * 网格上的点，第(i,j)格属于第 ((i%2)+2*(j%2))%n 张图片
     */
    private void buildDots() {
        int step = paintSize + lineMargin;
        int n = layers.size();
        int maxW = 0, maxH = 0;
        for (Layer l : layers) {
            maxW = Math.max(maxW, l.w);
            maxH = Math.max(maxH, l.h);
        }
        for (int j = 0; j * step + step / 2 < maxH; j++) {
            for (int i = 0; i * step + step / 2 < maxW; i++) {
                // Maps each 2x2 block of cells onto layers: with two images columns alternate,
                // with three the block reads 0, 1, 2, 0, with four each cell gets its own.
                int li = ((i % 2) + 2 * (j % 2)) % n;
                int cx = i * step + step / 2;
                int cy = j * step + step / 2;
                // The grid spans the largest image, so cells outside a smaller one are skipped.
                if (cx < layers.get(li).w && cy < layers.get(li).h) {
                    addUnit(li, cx, cy, 0);
                }
            }
        }
    }

    /**
     * 把深色像素连成笔画：从左上开始找没画过的深色点，沿相邻的深色点一直走到断开为止
     */
    private void buildStrokes(int li) {
        Layer layer = layers.get(li);
        int w = layer.w;
        int h = layer.h;
        // Marks the dark pixels still to draw; each pixel is cleared as a stroke takes it, so no
        // pixel is drawn twice.
        boolean[] rest = strokeMask(layer);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (!rest[y * w + x]) {
                    continue;
                }
                int cx = x, cy = y, dir = 0;
                rest[cy * w + cx] = false;
                // The first point of a stroke has c 0 and is drawn as a dot; the heading starts
                // east.
                addUnit(li, cx, cy, 0);
                boolean moved = true;
                while (moved) {
                    moved = false;
                    for (int t = 0; t < 8; t++) {
                        // & 7 wraps the direction into 0..7; for example heading north (6) plus 2
                        // gives (8 & 7) = 0, east.
                        int d = (dir + TURN[t]) & 7;
                        int nx = cx + DX[d];
                        int ny = cy + DY[d];
                        if (nx >= 0 && ny >= 0 && nx < w && ny < h && rest[ny * w + nx]) {
                            cx = nx;
                            cy = ny;
                            dir = d;
                            rest[cy * w + cx] = false;
                            // c 1 tells drawUnit to join this point to the previous unit, which is
                            // always the point before it on the same stroke.
                            addUnit(li, cx, cy, 1);
                            moved = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 要画的深色像素，按 y*w+x 排列
     */
    private boolean[] strokeMask(Layer layer) {
        boolean[] mask = new boolean[layer.w * layer.h];
        //彩色时浅色的笔画也要画出来
        int limit = colorful ? 248 : 192;
        for (int x = 0; x < layer.w; x++) {
            for (int y = 0; y < layer.h; y++) {
                int c = layer.colors[x][y];
                // White (-2) and fully transparent pixels are never strokes.
                mask[y * layer.w + x] = c != -2 && Color.alpha(c) != 0 && lum(c) < limit;
            }
        }
        return mask;
    }

    private static int lum(int c) {
        // Integer luma with weights 0.299, 0.587 and 0.114; pure red gives 299 * 255 / 1000 = 76.
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    /**
     * 深浅：白色0，黑色1
     */
    private static float darkness(int c) {
        if (c == -2 || Color.alpha(c) == 0) {
            return 0f;
        }
        // For example a mid-gray of 128 gives 1 - 128 / 255, about 0.5.
        return 1f - lum(c) / 255f;
    }

    /**
     * 区域内的平均深浅
     */
    private static float darkness(Layer layer, int left, int top, int w, int h) {
        float sum = 0;
        int count = 0;
        // The area is clipped to the image; when nothing is left the result is 0, which callers
        // treat as nothing to draw.
        for (int x = Math.max(0, left); x < Math.min(layer.w, left + w); x++) {
            for (int y = Math.max(0, top); y < Math.min(layer.h, top + h); y++) {
                sum += darkness(layer.colors[x][y]);
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    /**
     * 画笔颜色：彩色时用像素自己的颜色，再乘上设置的透明度
     */
    private int colorOf(Layer layer, int x, int y) {
        int c = paintColor;
        if (colorful) {
            c = layer.colors[x][y];
            if (c == -2) {
                c = Color.WHITE;
            }
        }
        // Keeps the RGB and scales its alpha; alpha 255 with paintAlpha 128 gives 128.
        return (c & 0x00FFFFFF) | ((Color.alpha(c) * paintAlpha / 255) << 24);
    }

    private void drawUnit(int index) {
        int i = index * 4;
        int li = units[i];
        int a = units[i + 1];
        int b = units[i + 2];
        int c = units[i + 3];
        Layer layer = layers.get(li);
        // Only a change of layer sets a new matrix; interleaved lines and dots switch often,
        // strokes and rows seldom.
        if (li != curLayer) {
            mCanvas.setMatrix(layer.matrix);
            curLayer = li;
        }
        int step = paintSize + lineMargin;
        switch (drawType) {
            case Constant.DRAW_HORIZAL_LINE:
            case Constant.DRAW_VERTICAL_LINE:
            case Constant.DRAW_HV_LINE: {
                //a 方向(0水平 1竖直)，b 线的位置，c 沿线的位置；粗细跟着深浅
                boolean horizontal = a == 0;
                int x = horizontal ? c : b;
                int y = horizontal ? b : c;
                // Darkness is averaged over a 1 x step strip across the line, and thickness
                // follows it; paintSize 4 and darkness 0.5 give a bar 2 px thick centred on the
                // pixel.
                float d = horizontal ? darkness(layer, x, b - step / 2, 1, step) : darkness(layer, b - step / 2, y, step, 1);
                float t = d * paintSize;
                if (t < 0.1f) {
                    return;
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colorOf(layer, x, y));
                if (horizontal) {
                    mCanvas.drawRect(x, y + 0.5f - t / 2, x + 1, y + 0.5f + t / 2, paint);
                } else {
                    mCanvas.drawRect(x + 0.5f - t / 2, y, x + 0.5f + t / 2, y + 1, paint);
                }
            }
            break;
            case Constant.DRAW_POINT_SPACE:
            case Constant.DRAW_CIRCLE: {
                //a,b 格子中心，大小跟着深浅
                float r = darkness(layer, a - step / 2, b - step / 2, step, step) * paintSize / 2;
                if (r < 0.2f) {
                    return;
                }
                paint.setColor(colorOf(layer, a, b));
                if (drawType == Constant.DRAW_POINT_SPACE) {
                    paint.setStyle(Paint.Style.FILL);
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(Math.max(1f, paintSize / 8f));
                }
                mCanvas.drawCircle(a + 0.5f, b + 0.5f, r, paint);
            }
            break;
            case Constant.DRAW_PIXEL_FILL: {
                //a,b 像素块左上角，颜色取块内平均
                int right = Math.min(layer.w, a + paintSize);
                int bottom = Math.min(layer.h, b + paintSize);
                long red = 0, green = 0, blue = 0;
                int count = 0;
                for (int x = a; x < right; x++) {
                    for (int y = b; y < bottom; y++) {
                        int col = layer.colors[x][y] == -2 ? Color.WHITE : layer.colors[x][y];
                        red += Color.red(col);
                        green += Color.green(col);
                        blue += Color.blue(col);
                        count++;
                    }
                }
                int avg = Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
                float d = darkness(avg);
                // A pure white block is skipped.
                if (d <= 0f) {
                    return;
                }
                int col = colorful ? avg : paintColor;
                int alpha = Color.alpha(col) * paintAlpha / 255;
                // In one color, darkness becomes opacity, so lighter blocks come out fainter.
                if (!colorful) {
                    alpha = (int) (alpha * d);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor((col & 0x00FFFFFF) | (alpha << 24));
                mCanvas.drawRect(a, b, right, bottom, paint);
            }
            break;
            case Constant.DRAW_OIL:
            case Constant.DRAW_CARTOON:
            case Constant.DRAW_FUDIAO:
            case Constant.DRAW_TRIANGLE:
            case Constant.DRAW_OIL_2: {
                //a 行号，按图片自己的颜色一行一行铺上
                if (layer.bmp == null || layer.bmp.isRecycled()) {
                    return;
                }
                // Copies row a from the bitmap copy to the same row in image coordinates; the
                // layer matrix places it on the canvas.
                srcRect.set(0, a, layer.w, a + 1);
                dstRect.set(0, a, layer.w, a + 1);
                mCanvas.drawBitmap(layer.bmp, srcRect, dstRect, rowPaint);
            }
            break;
            default: {
                //a,b 笔画上的点，c=1 接着上一个点画线
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(paintSize);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(colorOf(layer, a, b));
                if (c == 1) {
                    // units[i - 3] and units[i - 2] are the a and b of the previous unit, which
                    // exists because c is 1 only after a stroke's first point.
                    mCanvas.drawLine(units[i - 3] + 0.5f, units[i - 2] + 0.5f, a + 0.5f, b + 0.5f, paint);
                } else {
                    // With the round cap this point shows as a dot paintSize wide.
                    mCanvas.drawPoint(a + 0.5f, b + 0.5f, paint);
                }
            }
            break;
        }
    }
}

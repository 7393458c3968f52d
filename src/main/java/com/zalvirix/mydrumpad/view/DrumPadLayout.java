/*
 * Lays out a grid of 20 drum pads and turns raw multi-touch into press and release calls on a
 * DrumPadListener. setDrumPadLayouts must run before any touch, color or volume call, because it
 * fills the per-pad groups, buttons and volume bars that hit-testing and background updates index.
 * onInterceptTouchEvent claims touches for onTouchEvent, which passes them to handleTouch. There a
 * pointer-to-pad map tracks which pad each finger holds, so a finger sliding between pads releases
 * one pad and presses the next. Each pad has a normal and a pressed layered drawable, rebuilt by
 * setPadColor and setTheme, and simulated down/up events are posted to a main-looper handler and
 * replayed through normal dispatch.
 */
package com.zalvirix.mydrumpad.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.pad.PadColorManager;

/**
 * ドラムパッドのビュー。<BR>
 * <h2>個別パッドタッチイベントの制御</h2>
 * パッドのタッチを制御する方法が特殊。
 * <ol>
 *   <li>onInterceptTouchEvent()でボタン類とボリュームバーのタッチをトラップ。
 *       ボタン類にタッチが移らないようにする
 *   <li>onTouchEvent()でタッチて判定を行う
 * </ol>
 */
public class DrumPadLayout extends LinearLayout implements PadColorManager.PadColorListener {

	private static final String TAG = DrumPadLayout.class.getSimpleName();

    /**
     * Theme codes stored in theme; setTheme treats any value other than THEME_ORANGE as the dark
     * theme.
     */
    private static final int THEME_DARK = 1001;
    private static final int THEME_ORANGE = 1002;
    /**
     * Mode codes passed to onModeChanged and matched by setModeIcon.
     */
    private static final int MODE_ONE_SHOT = 1002;
    private static final int MODE_ONE_SHOT_MUTE = 1001;

    public static interface DrumPadListener {
        /** Padが押された*/
        public void onPadPressed(int id);

        /** Padが"押された状態"から離れた*/
        public void onPadReleased(int id);

        /** カラーコンポーネントがタッチされた*/
        public void onColorChanged(int id, int color);

        /** 設定コンポーネントがタッチされた*/
        public void onSettingsClicked(int id);

        /** Padのモード変更が選択された*/
        public void onModeChanged(int id, int mode);

        /** Padのボリュームが変更された*/
        public void onVolumeChanged(int id, int volume);
    }

    private int theme = THEME_ORANGE;
    /**
     * Maps a pointer id to the pad index it holds; entries are added on down and when a finger
     * slides onto a new pad, and removed on up or when the pointer leaves every pad.
     */
    private SparseIntArray padByPointer = new SparseIntArray();
    private int padCount = 0;
    /**
     * Per-pad normal backgrounds, each its own mutated copy so tinting one pad does not tint the
     * others.
     */
    private Drawable[] padDrawables;
    /**
     * Per-pad backgrounds shown while held; filled only by setPadColor, so a pad that was never
     * colored has none.
     */
    private Drawable[] pressedDrawables;
    /**
     * Last color set per pad, after white is swapped for gray; setTheme reapplies these.
     */
    private int[] padColors;
    private SeekBar[] volumeBars;
    private TouchHandler touchHandler;
    /**
     * Templates that the per-pad drawables are copied from through their constant state.
     */
    private final LayerDrawable darkDrawable;
    private final LayerDrawable whiteDrawable;
    /**
     * When true, touches on a pad's color, settings or mode button or on a volume bar reach those
     * children instead of the pad logic.
     */
    private boolean editMode = false;
    private DrumPadListener listener;
    private ViewGroup[] padGroups;
    private Button[] padButtons;


    public DrumPadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The count is fixed here; every per-pad array, and the layouts passed to
        // setDrumPadLayouts, are indexed 0 to 19.
        padCount = 20;
        padDrawables = new Drawable[padCount];
        pressedDrawables = new Drawable[padCount];
        padColors = new int[padCount];
        for (int i=0; i < padCount; i++) {
            padColors[i] = Color.RED;
        }
        padGroups = new ViewGroup[padCount];
        padButtons = new Button[padCount];
        volumeBars = new SeekBar[padCount];

        // Bound to the main looper so simulated events are dispatched on the UI thread, whatever
        // thread posts them.
        touchHandler = new TouchHandler(context.getMainLooper());

        darkDrawable = (LayerDrawable)context.getResources().getDrawable(R.drawable.btn_layered_dark);
        whiteDrawable = (LayerDrawable)context.getResources().getDrawable(R.drawable.btn_layered_white);
        // mutate gives these templates their own state, so later alpha and tint changes do not
        // alter the shared resource drawable.
        darkDrawable.mutate();
        whiteDrawable.mutate();
        // Only the normal drawables exist after construction; the pressed ones appear once
        // setPadColor runs for a pad.
        createPadDrawables();
    }

    /**
     * パッドのドローワブルの作成
     */
    private void createPadDrawables() {
        // Each pad gets a fresh copy from the template's constant state, mutated so that pads can
        // be tinted independently.
        for (int i=0; i < padCount; i++) {
            if (theme == THEME_DARK) {
                padDrawables[i] = darkDrawable.getConstantState().newDrawable().mutate();
            } else {
                padDrawables[i] = whiteDrawable.getConstantState().newDrawable().mutate();
            }
        }
    }

    /**
     * ダークテーマかを調べる
     * @return true/false
     */
    private boolean isDarkTheme() {
        return theme == THEME_DARK;
    }

    /**
     * 特定のパッドの色を変更する
     * @param padIndex
     * @param color
     */
    @SuppressLint("NewApi")
	public void setPadColor(int padIndex, int color) {
        int newColor = color;
        // Pure white is replaced before storing, because a multiply tint with white would leave
        // the layer unchanged; setTheme then reapplies the gray.
        if (newColor == Color.WHITE) {
            // 白の場合は明るい灰色に変更
            newColor = 0xff888888;
        }

        padColors[padIndex] = newColor;
        // Layer 1 is the tinted image, and in the light theme layer 0 is tinted as well; the
        // normal look uses lower alpha (125 dark, 200 light) than the pressed copy built below.
        LayerDrawable btn = (LayerDrawable)padDrawables[padIndex];

        Drawable image;
        if (isDarkTheme()) {
            image = btn.getDrawable(1);
            image.setAlpha(125);
        } else {
            image = btn.getDrawable(1);
            image.setAlpha(200);

                tintDrawable(btn.getDrawable(0), padColors[padIndex]);
                btn.getDrawable(0).setAlpha(200);
        }
        tintDrawable(image, padColors[padIndex]);

        // Needs padButtons filled by setDrumPadLayouts; the normal drawable goes on the button
        // now, so a recolor shows at once.
        setPadBackground(padButtons[padIndex], btn);
        // A second copy is made from the tinted drawable's constant state and mutated, so raising
        // its alpha for the pressed look leaves the normal drawable untouched.
        btn = (LayerDrawable)btn.getConstantState().newDrawable();
        btn.mutate();

        // In the pressed copy, dark raises layer 1 to 255, while light raises both layers to 250
        // and re-tints layer 0.
        if (isDarkTheme()) {
            btn.getDrawable(1).setAlpha(255);
            pressedDrawables[padIndex] = btn;
        } else {
            Drawable bg = btn.getDrawable(0);
                bg.setAlpha(250);
                btn.getDrawable(1).setAlpha(250);
                tintDrawable(bg, padColors[padIndex]);

            pressedDrawables[padIndex] = btn;
        }
    }

    /**
     * ドローワブルに着色
     * @param drawable
     * @param color
     */
    private void tintDrawable(Drawable drawable, int color) {
        // MULTIPLY scales each channel by the color, so light areas take on the color and dark
        // areas stay dark.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    }

    /**
     * 編集モードに設定する
     * {@link #onInterceptTouchEvent(android.view.MotionEvent)} に影響
     * 編集モードの場合はパッド内のボタンへのアクセスを許可する
     * @param editMode
     */
    public void setEditMode(boolean editMode) {
        // Read on every onInterceptTouchEvent call, so a change applies from the next touch event.
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * パッドを特定する
     * @param layouts
     */
    public void setDrumPadLayouts(final ViewGroup[] layouts) {
        // Expects at least 20 groups, each a FrameLayout (findPadAt casts them) holding buttonPad,
        // button_color, button_settings, button_mode and seekbar_individualPadVolume.
        this.padGroups = layouts;

        for (int i=0; i < padCount; i++) {
            // A final copy of i, so the listeners created in this pass report their own pad.
            final int padIndex = i;
            padButtons[i] = (Button)layouts[i].findViewById(R.id.buttonPad);

            final ViewGroup parent = layouts[i];
            // One click listener per pad is shared by its color, settings and mode buttons and
            // tells them apart by view id; with no DrumPadListener set, clicks do nothing.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();

                    if (id == R.id.button_color && DrumPadLayout.this.listener != null) {
                        // 色
                        int color = padColors[padIndex];
                        if (color == Color.WHITE) {
                            // 白の場合は明るい灰色に変更
                            color = 0xff888888;
                        }
                        // Only reports the color; the pad changes only when setPadColor or
                        // onColorChanged is called later.
                        DrumPadLayout.this.listener.onColorChanged(padIndex, color);
                    } else if (id == R.id.button_settings && DrumPadLayout.this.listener != null) {
                        // 設定
                        DrumPadLayout.this.listener.onSettingsClicked(padIndex);
                    } else if (id == R.id.button_mode && DrumPadLayout.this.listener != null) {
                        // モード設定画面を表示
                        final LayoutInflater inflater = (LayoutInflater)DrumPadLayout.this.getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View content = inflater.inflate(R.layout.simple_list, null);
                        final ListView listView = (ListView)content.findViewById(R.id.listView);
                        // Parallel arrays: row 0 shows the one-shot entry and row 1 the
                        // one-shot-mute entry, and getCount follows their length.
                        final int[] IMAGE_IDS = {
                            R.drawable.mode_one_shot,
                            R.drawable.mode_one_shot_mute
                        };
                        final int[] TEXT_IDS = {
                            R.string.mode_one_shot,
                            R.string.mode_one_shot_mute
                        };

                        // リストアダプタを作成
                        BaseAdapter adapter = new BaseAdapter() {
                            @SuppressWarnings("ConstantConditions")
                            @Override
                            public Object getItem(int i) {
                                if (i == 0) {
                                    return MODE_ONE_SHOT_MUTE;
                                } else if (i == 1) {
                                    return MODE_ONE_SHOT;
                                }
                                return null;
                            }

                            @Override
                            public long getItemId(int i) {
                                return i;
                            }

                            @Override
                            public int getCount() {
                                return IMAGE_IDS.length;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Rows are reused when the list passes a convertView, and only
                                // their image and text are reset.
                                if (convertView == null) {
                                    convertView = inflater.inflate(R.layout.select_mode_list_item, null);
                                }
                                ((ImageView)convertView.findViewById(R.id.imageView_mode)).setImageResource(IMAGE_IDS[position]);
                                ((TextView)convertView.findViewById(R.id.textView_modeDescription)).setText(TEXT_IDS[position]);
                                return convertView;
                            }
                        };
                        listView.setAdapter(adapter);

                        final AlertDialog.Builder builder = new AlertDialog.Builder(DrumPadLayout.this.getContext())
                                .setTitle("Select Mode")
                                .setView(content);
                        // show builds and displays the dialog; its handle is kept so the item
                        // click can dismiss it.
                        final Dialog dialog = builder.show();
                        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                int mode;
                                ImageButton modeButton = (ImageButton)layouts[padIndex].findViewById(R.id.button_mode);
                                // Row 0 selects MODE_ONE_SHOT and any other row
                                // MODE_ONE_SHOT_MUTE; the pad's icon is updated before the dialog
                                // closes and the listener is told.
                                if (i == 0) {
                                    modeButton.setImageResource(R.drawable.mode_one_shot);
                                    mode = MODE_ONE_SHOT;
                                } else {
                                    modeButton.setImageResource(R.drawable.mode_one_shot_mute);
                                    mode = MODE_ONE_SHOT_MUTE;
                                }
                                dialog.dismiss();
                                DrumPadLayout.this.listener.onModeChanged(padIndex, mode);
                            }
                        });
                    }
                }
            };

            ImageButton button = (ImageButton)parent.findViewById(R.id.button_color);
            button.setOnClickListener(listener);
            button = (ImageButton)parent.findViewById(R.id.button_settings);
            button.setOnClickListener(listener);
            button = (ImageButton)parent.findViewById(R.id.button_mode);
            button.setOnClickListener(listener);

            // ボリューム設定
            SeekBar seekBar = (SeekBar)layouts[i].findViewById(R.id.seekbar_individualPadVolume);
            // Kept so that setVolumeOfPads and getVolumeOfPads can reach each bar by pad index.
            volumeBars[i] = seekBar;
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Fires on user drags and also on changes made through setVolumeOfPads,
                    // passing the bar's progress as the volume.
                    DrumPadLayout.this.listener.onVolumeChanged(padIndex, i);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    /**
     * volumes must hold at least 20 entries; each becomes the matching bar's progress, which
     * reports through onVolumeChanged when the value changes.
     */
    public void setVolumeOfPads(int[] volumes) {
        for (int i=0; i < padCount; i++) {
            volumeBars[i].setProgress(volumes[i]);
        }
    }

    /**
     * Returns a new array with the 20 bars' current progress, in pad order.
     */
    public int[] getVolumeOfPads() {
        int[] volumes = new int[padCount];
        for (int i=0; i < padCount; i++) {
            volumes[i] = volumeBars[i].getProgress();
        }
        return volumes;
    }

    /**
     * 下位タッチイベントからの通知を横取りする
     * @param event イベント
     * @return false: イベントを奪わない（下位に伝える）、true: イベントを奪う
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // By default the event is taken, so onTouchEvent drives the pads and the children never
        // see it; outside edit mode that is always the result.
        boolean r = true;
        if (editMode) {
            // 編集時
            int touchX = (int)event.getX();
            int touchY = (int)event.getY();
            // Event coordinates are relative to this layout, the same frame that findPadAt and
            // isTouchOnButton compute.
            int padIndex = findPadAt(touchX, touchY);

            if (padIndex != -1) {
                // On a pad's settings, color or mode button, the decision goes to LinearLayout's
                // default, so the child button can get the touch.
                if (isTouchOnButton(R.id.button_settings, padIndex, touchX, touchY)) {
                    r = super.onInterceptTouchEvent(event);
                } else if (isTouchOnButton(R.id.button_color, padIndex, touchX, touchY)) {
                    r = super.onInterceptTouchEvent(event);
                } else if (isTouchOnButton(R.id.button_mode, padIndex, touchX, touchY)) {
                    r = super.onInterceptTouchEvent(event);
                } else {
                    // findVolumeBarAt checks every pad's bar, not only this pad's; a hit on any of
                    // them lets the bar receive the touch.
                    int volume = findVolumeBarAt((int) event.getX(), (int) event.getY());
                    if (volume != -1) {
                        // ボリューム
                        r = super.onInterceptTouchEvent(event);
                    }
                }
            }
        }

        return r;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * View独自のToucnEventHandler
     * @param event イベント
     * @return イベントを処理したらtrue
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only logs when pads are missing; handleTouch is still called.
        if (padGroups == null || padGroups[0] == null) {
            Log.w(TAG, "pads are not set");
        }
        handleTouch(event);
        // Returning true keeps this view as the target for the rest of the gesture, including
        // later pointers and moves.
        return true;
    }

    /**
     * パッドがロックされているかを返す（常にfalse）
     * @param i パッドインデックス
     * @return true/false
     */
    private boolean isPadLocked(int i) {
        // Always false, so the ACTION_UP path never holds back onPadReleased.
        return false;
    }

    /**
     * 指定Vuewのパッド背景を設定する
     * @param v
     * @param drawable
     */
    @SuppressLint("NewApi")
	private static void setPadBackground(View v, Drawable drawable) {
        // setBackground exists from JELLY_BEAN on; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(drawable);
        } else {
            v.setBackground(drawable);
        }
    }

    /**
     * インデックスがiのパッドをpressedDrawablesの内容で更新する
     * @param i
     */
    @SuppressLint("NewApi")
	private void setPressedPadDrawable(int i) {
        // Before setPadColor has run for pad i, pressedDrawables[i] is null and the button gets a
        // null background.
        setPadBackground(padButtons[i], pressedDrawables[i]);
    }

    /**
     * Touchイベントを処理する
     *
     * @param event TouchEvent
     */
    private void handleTouch(MotionEvent event) {

        // Walks every pointer, but unless the action is a move only the pointer at the action
        // index is handled; a MOVE event carries all pointers, so all are updated.
        for (int i = 0; i < event.getPointerCount(); i++) {
            // 複数タッチのポインタインデックス
            boolean doIt = false;
            int actionIndex = MotionEventCompat.getActionIndex(event);
            int act = event.getActionMasked();
            if (actionIndex == i || act == MotionEvent.ACTION_MOVE) {
                doIt = true;
            }
            if (doIt) {
                // Example: fingers on pads 3 and 7, and the second finger lifts; ACTION_POINTER_UP
                // has action index 1, so only i = 1 is handled, on pad 7.
                int padIndex = findPadAt((int)event.getX(i), (int)event.getY(i));
                if (padIndex != -1) {
                    //-------------------------------------------------------
                    // タッチありのとき
                    //-------------------------------------------------------
                    int action = MotionEventCompat.getActionMasked(event);
                    int pointerId = MotionEventCompat.getPointerId(event, i);

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            /* ----------------------------------------------
                                タッチダウン
                            ---------------------------------------------- */
                            if (padIndex != -1) {
                                if (listener != null) {
                                    listener.onPadPressed(padIndex);
                                }
                                setPressedPadDrawable(padIndex);
                            }
                            padByPointer.put(pointerId, padIndex);
                            return;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            /* ----------------------------------------------
                                タッチアップ
                            ---------------------------------------------- */
                            // The lifted pointer's record ends with its gesture.
                            padByPointer.delete(pointerId);
                            // Other pointers are checked first, and if any still lies on this pad
                            // it stays pressed with no release sent. Example: two fingers on pad
                            // 5, one lifts while the other is still inside pad 5, so release
                            // becomes false.
                            boolean release = true;
                            //----------------------------------------------
                            // 複数タッチ時のタッチアップを考慮
                            //----------------------------------------------
                            for (int l = 0; l < event.getPointerCount(); l++) {
                                if (l != i) {
                                    int p = findPadAt((int) event.getX(l), (int) event.getY(l));
                                    if (padIndex == p) {
                                        //----------------------------------------------
                                        // 別のタッチがこのパッドを触っている
                                        // => releaseを呼び出さない
                                        //----------------------------------------------
                                        release = false;
                                        break;
                                    }
                                }
                            }
                            if (release) {
                                if (padIndex != -1 && listener != null) {
                                    if (!isPadLocked(padIndex)) {
                                        listener.onPadReleased(padIndex);
                                    }
                                }
                                // This branch runs only when padIndex is not -1, so the index is
                                // valid for restoring the normal drawable.
                                setPadBackground(padButtons[padIndex], padDrawables[padIndex]);
                                return;
                            }
                            // When another finger still holds the pad, break leaves the switch and
                            // no further pointer of this up event is handled.
                            break;
                        case MotionEvent.ACTION_MOVE:
                            /* ----------------------------------------------
                                MOVE
                            ---------------------------------------------- */
                            int prevPadIndex = padByPointer.get(pointerId, -1);
                            // With no recorded pad, or the same pad as before, only the pressed
                            // look is refreshed; no press is reported and an unrecorded pointer
                            // stays unrecorded.
                            if (action == MotionEvent.ACTION_MOVE && (prevPadIndex == -1 || prevPadIndex == padIndex)) {
                                //----------------------------------------------
                                // 前回のパッドが未検出(prevPadIndex == -1)または
                                // 同一パッドの場合は押下状態のドローワブルを設定する
                                //----------------------------------------------
                                setPressedPadDrawable(padIndex);
                                break;
                            }
                            // A slide onto another pad: the old pad is released and restored, the
                            // new one is reported pressed and the map is updated; its pressed
                            // drawable is set on the next move, when the recorded pad matches.
                            // Example: sliding from pad 2 to pad 4 gives onPadReleased(2),
                            // onPadPressed(4), and the map then holds 4.
                            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN) {
                                if (listener != null) {
                                    listener.onPadReleased(prevPadIndex);
                                }
                                setPadBackground(padButtons[prevPadIndex], padDrawables[prevPadIndex]);
                            }
                            if (listener != null && prevPadIndex != padIndex) {
                                listener.onPadPressed(padIndex);
                            }
                            padByPointer.put(pointerId, padIndex);
                            break;
                    }

                } else {
                    //-------------------------------------------------------
                    // タッチなしのとき
                    // ・初期の状態に戻す
                    // ・パッドからはずれた場合onPadReleased()を呼ぶ
                    //-------------------------------------------------------
                    int pointerId = MotionEventCompat.getPointerId(event, i);
                    // Covers any action whose pointer lies outside every pad, whether up, down or
                    // move.
                    int prevPadIndex = padByPointer.get(pointerId, -1);
                    // The pointer left all pads. If it had been on one, that pad is released and
                    // restored, once.
                    if (prevPadIndex != -1) {
                        if (listener != null) {
                            listener.onPadReleased(prevPadIndex);
                        }
                        setPadBackground(padButtons[prevPadIndex], padDrawables[prevPadIndex]);
                        padByPointer.delete(pointerId);
                    }
                }
            }
        }
    }

    /**
     * Replays posted MotionEvents through dispatchTouchEvent on the main looper, so they pass
     * onInterceptTouchEvent and onTouchEvent like real touches; each is then recycled, since it
     * came from MotionEvent.obtain.
     */
    private class TouchHandler extends Handler {
        public TouchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            MotionEvent ev = (MotionEvent)m.obj;
            dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    /**
     * テーブルからパッドのビュー番号を検索する
     * @param x 座標
     * @param y 座標
     * @return パッドのビュー番号（0始まり）。不明時は-1
     */
    private int findPadAt(int x, int y) {
        // Returns the first pad whose rectangle holds the point, or -1. Each pad's screen position
        // minus this layout's gives its rectangle here; example: layout at screen (0,100), pad at
        // (200,300) sized 150x150 gives rect (200,200)-(350,350), so a touch at (210,250) hits it.
        int index = -1;

        int[] baseLoc = new int[2];
        getLocationOnScreen(baseLoc);

        for (int i=0; i < padCount; i++) {
    		FrameLayout b = (FrameLayout)padGroups[i];
    		int[] ol = new int[2];
    		b.getLocationOnScreen(ol);
    		int l = ol[0] - baseLoc[0];
    		int r = l + b.getWidth();
    		int t = ol[1] - baseLoc[1];
    		int bm = t + b.getHeight();

    		Rect rect = new Rect(l, t, r, bm);
    		if (rect.contains(x, y)) {
    			index = i;
    			break;
    		}
        }

        return index;
    }

    private int findVolumeBarAt(int x, int y) {
        // Same hit test as findPadAt, against each pad's volume bar; returns the index of the
        // first bar holding the point, or -1.
        int index = -1;

        int[] baseLoc = new int[2];
        getLocationOnScreen(baseLoc);

        for (int i=0; i < padCount; i++) {
            SeekBar bar = (SeekBar)padGroups[i].findViewById(R.id.seekbar_individualPadVolume);
            int[] ol = new int[2];
            bar.getLocationOnScreen(ol);

            int l = ol[0] - baseLoc[0];
            int r = l + bar.getWidth();
            int t = ol[1] - baseLoc[1];
            int bm = t + bar.getHeight();

            Rect rect = new Rect(l, t, r, bm);
            if (rect.contains(x, y)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * 指定の座標がパッド内の指定ボタン上かを調べる
     * @param x 座標
     * @param y 座標
     * @return true :ボタン
     */
    private boolean isTouchOnButton(int id, int padIndex, int x, int y) {
        // Same coordinate conversion as findPadAt, for one button of one pad; the view with that
        // id must be an ImageButton in the pad's group.
        boolean on = false;
        int[] baseLoc = new int[2];
        getLocationOnScreen(baseLoc);

        Rect rect = new Rect();
        int[] l = new int[2];
        ImageButton btn = (ImageButton)padGroups[padIndex].findViewById(id);
        btn.getLocationOnScreen(l);
        int left  = l[0] - baseLoc[0];
        int right = left + btn.getWidth();
        int top   = l[1] - baseLoc[1];
        int bottom = top + btn.getHeight();

        rect.set(left, top, right, bottom);
        if (rect.contains(x, y)) {
            on = true;
        }

        return on;
    }

    public void toggleTheme() {
        // Dark switches to THEME_ORANGE and anything else to dark.
        if (isDarkTheme()) {
            setTheme(THEME_ORANGE);
        } else {
            setTheme(THEME_DARK);
        }
    }

    /**
     * Rebuilds each pad's normal drawable from the chosen template, then setPadColor reapplies the
     * tint and rebuilds the pressed drawable; setPadColor reads this.theme, so the theme is set
     * before each loop.
     */
    public void setTheme(int theme) {
        if (theme == THEME_ORANGE) {
            this.theme = THEME_ORANGE;
            for (int i=0; i < padCount; i++) {
                Drawable d = whiteDrawable.getConstantState().newDrawable();
                d.mutate();
                padDrawables[i] = d;

                // 色を再適用
                setPadColor(i, padColors[i]);
            }
        } else {
            // ダークテーマ
            this.theme = THEME_DARK;
            for (int i=0; i < padCount; i++) {
                Drawable d = darkDrawable.getConstantState().newDrawable();
                d.mutate();
                padDrawables[i] = d;

                // 色を再適用
                setPadColor(i, padColors[i]);
            }
        }
    }

    public int getCurrentTheme() {
        // Only these two values come out, whatever was passed to setTheme.
        return isDarkTheme() ? THEME_DARK : THEME_ORANGE;
    }

    /**
     * 指定のパッドでタッチアップが起きたものとみなして動作する
     * @param padIndex
     * @param topOffset
     */
    public void simulateTouchUp(int padIndex, int topOffset) {
    	// Builds an ACTION_UP at the pad group's top-left screen corner, shifted up by topOffset,
    	// and posts it for later. After replay, findPadAt must place that point inside the pad;
    	// Rect.contains counts the top-left edge as inside.
    	int[] location = new int[2];
    	MotionEvent ev = MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
    	View fl = padGroups[padIndex];
    	fl.getLocationOnScreen(location);
    	ev.setLocation(location[0], location[1] - topOffset);
    	Log.i(TAG, "[Touch Handler] locationOnScreen =>" + location[0] + ":" + (location[1] - topOffset));
    	postTouchEvent(padIndex, ev);
    }

    /**
     * TouchEvent通知
     * @param padIndex
     * @param ev
     */
    private void postTouchEvent(int padIndex, MotionEvent ev) {
    	// The event travels in obj, and TouchHandler recycles it after dispatch, so callers must
    	// not reuse it.
    	Message m = new Message();
    	m.obj = ev;
    	m.arg1 = padIndex;
    	touchHandler.sendMessage(m);
    }

    /**
     * 指定のパッドでタッチダウンが起きたものとみなして動作する
     * @param padIndex
     * @param topOffset
     */
    public void simulateTouchDown(int padIndex, int topOffset) {
    	int[] location = new int[2];
    	// Like simulateTouchUp but with ACTION_DOWN, which presses the found pad and records
    	// pointer id 0 in the map.
    	MotionEvent ev = MotionEvent.obtain(1, 1, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
    	View fl = padGroups[padIndex];
    	fl.getLocationOnScreen(location);
    	ev.setLocation(location[0], location[1] - topOffset);
    	Log.i(TAG, "[Touch Handler] locationOnScreen =>" + location[0] + ":" + (location[1] - topOffset));
    	postTouchEvent(padIndex, ev);
    }


    public void setDrumPadListener(DrumPadListener listener) {
        this.listener = listener;
    }

    /**
     * Puts every pad back to its normal drawable, clearing any pressed look.
     */
    public void refreshPadBackgrounds() {
        for (int i = 0; i < padCount; i++) {
            setPadBackground(padButtons[i], padDrawables[i]);
        }
    }

    @Override
    public void onColorChanged(int padIndex, int color) {
        // Called through PadColorManager.PadColorListener; recolors the pad like setPadColor.
        setPadColor(padIndex, color);
    }

    public void setModeIcon(int padIndex, int mode) {
        ImageButton button = (ImageButton)padGroups[padIndex].findViewById(R.id.button_mode);
        // Modes other than the two known codes leave the icon unchanged.
        if (mode == MODE_ONE_SHOT) {
            button.setImageResource(R.drawable.mode_one_shot);
        } else if (mode == MODE_ONE_SHOT_MUTE) {
            button.setImageResource(R.drawable.mode_one_shot_mute);
        }
    }
}

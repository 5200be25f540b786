/*
 * Shows a narrow popup list of five paint-style icons and passes the tapped row's position, 0 to
 * 4, to a PaintStyleCallback before closing. It fills the list by handing an adapter and its own
 * listener to the parent's initView.
 */
package com.lorreza.autodraw.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.adapter.SelectPaintAttributeAdapter;

public class SelectPaintPopWindow extends SelectPopWindow{
    /**
     * Field initializers run after super() returns and before the constructor body, so this
     * listener exists when setInit passes it to initView.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (callback != null) {
                callback.setPaintStyle(i);
            }
            dismiss();
        }
    };

    PaintStyleCallback callback;

    public SelectPaintPopWindow(Context context,PaintStyleCallback callback){
        super(context);
        this.callback = callback;
        setInit(context);
    }

    private void setInit(Context context) {
        // Icon order fixes the position the callback gets; for example, the last icon reports 4.
        SelectPaintAttributeAdapter adapter = new SelectPaintAttributeAdapter(context,new int[]{R.drawable.paint_normal,R.drawable.paint_blur_normal,R.drawable.paint_blur_inner,
                R.drawable.paint_blur_out,R.drawable.paint_emboss});
        initView(adapter,listener);
    }

    public interface PaintStyleCallback{
        void setPaintStyle(int position);
    }
}

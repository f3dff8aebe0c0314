/*
 * Callback taking a clicked view and its position in a list.
 */
package qualatec.com.qualatec2.Utils;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view,int position);
}

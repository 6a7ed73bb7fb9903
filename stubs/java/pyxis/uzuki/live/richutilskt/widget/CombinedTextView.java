// Stand-in for RichUtilsKt's CombinedTextView: a TextView that shows its primary text followed by
// its secondary text once apply() is called.
package pyxis.uzuki.live.richutilskt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CombinedTextView extends TextView {

	private String textPrimary = "";
	private String textSecondary = "";

	public CombinedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextPrimary(String textPrimary) {
		this.textPrimary = textPrimary;
	}

	public void setTextSecondary(String textSecondary) {
		this.textSecondary = textSecondary;
	}

	public void apply() {
		setText(textPrimary + textSecondary);
	}
}

/*
 * Saves the note text typed in the edit dialog whenever that dialog is dismissed, by any button or
 * by cancelling, then ends selection and redraws the book page.
 */
package com.netease.pris.hd.book.view;

import android.content.DialogInterface;
import android.widget.EditText;

import com.netease.logging.Logger;

final class MarkEditDismissListener implements DialogInterface.OnDismissListener {
	
	final BookPageView bookView;
	final EditText editText;
	MarkEditDismissListener(BookPageView view, EditText editText){
		this.bookView = view;
		this.editText = editText;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		Logger.debug("BookPageView", "mMarkEditDialog dismiss");
		String content = editText.getText().toString();
		// The text is set before saving so that the saved note includes it.
		bookView.pageRenderer.setNoteText(content);
		bookView.pageRenderer.saveSelectedNote();
		bookView.pageRenderer.clearSelection();
		bookView.selecting = false;
		
		bookView.drawPage();
		
		bookView.noteDialog = null;
	}
}

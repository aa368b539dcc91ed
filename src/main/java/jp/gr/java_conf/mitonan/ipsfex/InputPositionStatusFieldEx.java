/*
 * Builds and manages a status-line field that shows the caret in three forms: P(line:column) with
 * tabs expanded, O[widget offset/model offset], and C{x,y} caret pixel location. Activation adds
 * the field once per status-line manager and binds it to the editor through setStatusField. It
 * then disposes and removes the standard input-position item and saves it, so that deactivation
 * can dispose the extended item and add the saved one back. displayInputPositionEx rebuilds the
 * whole text from the editor's StyledText on every call.
 */
package jp.gr.java_conf.mitonan.ipsfex;

import jp.gr.java_conf.mitonan.ipsfex.logging.Log;
import jp.gr.java_conf.mitonan.ipsfex.util.OffsetConvertUtil;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.texteditor.IStatusField;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorExtension;
import org.eclipse.ui.texteditor.StatusLineContributionItem;

/**
 * Inputポジション拡張ステータスフィールド.
 */
public class InputPositionStatusFieldEx {

	/** カテゴリ名 */
	public static final String CATEGORY_NM = "InputPositionEx";

	/** プラットフォーム別１文字幅(linux) */
	private static final int CHAR_WIDTH_LINUX = 25;
	/** プラットフォーム別１文字幅(win32) */
	private static final int CHAR_WIDTH_WIN32 = 50;
	/** プラットフォーム別１文字幅(その他) */
	private static final int CHAR_WIDTH_OTHER = 25;

	/**
	 * These characters compose text such as "P(3:5) O[40/40] C{32,48}", with each part separated
	 * by a space.
	 */
	private static final char CHAR_TAB = '\t';
	private static final char CHAR_SEP = ' ';
	private static final char CHAR_SEP_INPUT_POSITION = ':';
	private static final char CHAR_P = 'P';
	private static final char CHAR_PAREN_L = '(';
	private static final char CHAR_PAREN_R = ')';
	private static final char CHAR_SEP_OFFSET = '/';
	private static final char CHAR_O = 'O';
	private static final char CHAR_BRACKET_L = '[';
	private static final char CHAR_BRACKET_R = ']';
	private static final char CHAR_SEP_COORDINATES = ',';
	private static final char CHAR_C = 'C';
	private static final char CHAR_BRACE_L = '{';
	private static final char CHAR_BRACE_R = '}';

	/**
	 * The logger is shared by all instances and is used only for offset errors while building the
	 * text.
	 */
	private static Log LOG = Log.getLog();

	/** 消去した標準のInputポジションStatusField (非アクティブ化で戻す) */
	private IContributionItem standardInputPositionItem;

	/**
	 * インスタンス化します.
	 */
	public InputPositionStatusFieldEx() {
	}

	/**
	 * 拡張Inputポジションステータスフィールドをアクティブにします.
	 */
	public void activateInputPositionExStatusField(ITextEditor textEditor) {
		if (textEditor == null) {
			return;
		}
		IStatusLineManager islm = getStatusLineManager(textEditor);

		// An existing field is reused, so activating for another editor that shares this status
		// line does not add a second field.
		IContributionItem item = islm.find(CATEGORY_NM);
		if (item == null) {
			// The third argument is the width in characters, chosen per platform by getCharWidth.
			item = new StatusLineContributionItem(CATEGORY_NM, true,
					getCharWidth());
			// 先頭に追加
			islm.prependToGroup(StatusLineManager.MIDDLE_GROUP, item);
		}
		if (textEditor instanceof ITextEditorExtension) {
			ITextEditorExtension textEditorExtension = (ITextEditorExtension) textEditor;

			if (item instanceof IStatusField) {
				textEditorExtension.setStatusField((IStatusField) item,
						CATEGORY_NM);
			}
		}
		// 標準のInputポジションStatusFieldを消去
		IContributionItem inputPositionItem = islm
				.find(ITextEditorActionConstants.STATUS_CATEGORY_INPUT_POSITION);
		// The standard input-position field is disposed and removed so only the extended field
		// shows in its place; it is kept so deactivation can put it back.
		if (inputPositionItem != null) {
			inputPositionItem.dispose();
			islm.remove(ITextEditorActionConstants.STATUS_CATEGORY_INPUT_POSITION);
			// Only one item is kept; if a later activation finds no standard item, the saved one
			// stays.
			standardInputPositionItem = inputPositionItem;
		}
		// Forcing the update makes the added and removed items show at once.
		islm.update(true);

		// Fills the new field straight away instead of leaving it empty until the next caret
		// event.
		displayInputPositionEx(textEditor);
	}

	/**
	 * 拡張Inputポジションステータスフィールドを非アクティブにします.
	 */
	public void deactivateInputPositionExStatusField(ITextEditor textEditor) {
		if (textEditor == null) {
			return;
		}
		IStatusLineManager islm = getStatusLineManager(textEditor);

		// If no extended field is present, the saved standard item is not restored.
		IContributionItem item = islm.find(CATEGORY_NM);
		if (item != null) {
			item.dispose();
			islm.remove(item);
			// 標準のInputポジションStatusFieldを戻す
			if (standardInputPositionItem != null) {
				// add appends the item at the end of the status line rather than at its former
				// place.
				islm.add(standardInputPositionItem);
				// Clearing the reference ensures the item is re-added only once.
				standardInputPositionItem = null;
			}
			islm.update(true);
		}
	}

	/**
	 * 拡張Inputポジションステータスフィールドを更新します.
	 */
	public void displayInputPositionEx(ITextEditor editor) {
		if (editor == null) {
			return;
		}
		IStatusLineManager statusLine = getStatusLineManager(editor);

		if (statusLine != null) {
			IContributionItem item = statusLine.find(CATEGORY_NM);
			if (item instanceof IStatusField) {
				IStatusField field = (IStatusField) item;
				field.setText(createStatusLineText(editor));
			}
		}
	}

	/**
	 * テキストエディタの内容から、拡張inputポジションステータスフィールドに
	 * 表示する内容を作成します.
	 */
	private String createStatusLineText(ITextEditor textEditor) {
		StyledText styledText = (StyledText) textEditor
				.getAdapter(Control.class);
		// The caret offset is in widget terms and is converted to a document offset for the line
		// and column lookup; both values are shown in the O part.
		int widgetOffset = styledText.getCaretOffset();
		int modelOffset = OffsetConvertUtil.widgetOffset2modelOffset(
				textEditor, widgetOffset);

		StringBuilder text = new StringBuilder();
		text.append(createInputPositionStr(textEditor, styledText, modelOffset));
		text.append(CHAR_SEP);
		text.append(createOffsetStr(widgetOffset, modelOffset));
		text.append(CHAR_SEP);
		text.append(createCoordinatesStr(styledText));
		return text.toString();
	}

	/**
	 * InputPosition情報を作成します.
	 */
	private String createInputPositionStr(ITextEditor textEditor,
			StyledText styledText, int modelOffset) {

		StringBuilder text = new StringBuilder();
		// A null document gives an empty P part, so the status text then starts with the
		// separator.
		IDocument document = textEditor.getDocumentProvider().getDocument(
				textEditor.getEditorInput());
		if (document == null) {
			return text.toString();
		}

		// TAB幅を考慮し、inputPositionを作成する
		try {
			int line = document.getLineOfOffset(modelOffset);
			int lineOffset = document.getLineOffset(line);
			int tabWidth = styledText.getTabs();
			int column = 0;
			// Each tab advances to the next tab stop. For example, with tabWidth 4 and column 2, a
			// tab adds 4-2=2 to reach 4, and a following character makes it 5.
			for (int i = lineOffset; i < modelOffset; i++) {
				if (CHAR_TAB == document.getChar(i)) {
					// With a tab width of 0, a tab adds nothing and the modulo by zero is skipped.
					column += (tabWidth - ((tabWidth == 0) ? 0
							: (column % tabWidth)));
				} else {
					column++;
				}
			}

			text.append(CHAR_P);
			text.append(CHAR_PAREN_L);
			// Line and column are shown 1-based, so the start of the document reads P(1:1).
			text.append(line + 1);
			text.append(CHAR_SEP_INPUT_POSITION);
			text.append(column + 1);
			text.append(CHAR_PAREN_R);
		} catch (BadLocationException e) {
			// All appends come after the lookups, so a failure returns an empty string rather than
			// partial text.
			LOG.error("createInputPositionStr() error occured.", e); //$NON-NLS-1$
		}

		return text.toString();
	}

	/**
	 * offset情報を作成します.
	 */
	private String createOffsetStr(int widgetOffset, int modelOffset) {
		StringBuilder text = new StringBuilder();
		text.append(CHAR_O);
		text.append(CHAR_BRACKET_L);
		text.append(widgetOffset);
		text.append(CHAR_SEP_OFFSET);
		text.append(modelOffset);
		text.append(CHAR_BRACKET_R);
		return text.toString();
	}

	/**
	 * Coordinates情報を作成します.
	 */
	private String createCoordinatesStr(StyledText styledText) {
		StringBuilder text = new StringBuilder();
		// The location is in pixels relative to the StyledText widget.
		Point point = styledText.getCaret().getLocation();
		text.append(CHAR_C);
		text.append(CHAR_BRACE_L);
		text.append(point.x);
		text.append(CHAR_SEP_COORDINATES);
		text.append(point.y);
		text.append(CHAR_BRACE_R);
		return text.toString();
	}

	private IStatusLineManager getStatusLineManager(ITextEditor editor) {
		return editor.getEditorSite().getActionBars().getStatusLineManager();
	}

	/**
	 * The width is 50 characters on win32, and 25 on linux and any other OS.
	 */
	private int getCharWidth() {
		int charWidth = CHAR_WIDTH_OTHER;
		String os = Platform.getOS();
		if (Platform.OS_WIN32.equals(os)) {
			charWidth = CHAR_WIDTH_WIN32;
		} else if (Platform.OS_LINUX.equals(os)) {
			charWidth = CHAR_WIDTH_LINUX;
		}
		return charWidth;
	}

}

/*
 * Shows a full-screen, half-transparent text-entry dialog built in code and hands the entered text
 * to the static mMainView, which must be set before the user submits. The constructor keeps the
 * title, initial text and hint, falling back to field defaults when these are null or empty. It
 * also keeps the length limit and integer codes for input mode, input flag and return key, and
 * sets the static bShowEdit. onCreate lays out the views, turns the codes into input-type and
 * IME-action bits, and opens the keyboard shortly after. Submitting or pressing Back hides the
 * keyboard, dismisses the dialog and clears bShowEdit; only submitting passes text on.
 */
package com.IxteBex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class tqEditBoxDialog extends Dialog
{
	private static final int ID_TEXTVIEWTITLE		= 1001;
	private static final int ID_INPUTEDIT			= 1002;
	private static final int ID_DONEBUTTON			= 1003;
	
	/**
	 * Shared by every dialog. Both submit paths call insertText on it, so it must be assigned
	 * before either one fires.
	 */
	public static C3GLSurfaceView	mMainView;
	
	/**
	 * Set true in the constructor and cleared by each of the three close paths: IME action or
	 * Enter, the Done button, and Back.
	 */
	static boolean bShowEdit = false;
	
	private TextView						mTextViewTitle;
	private EditText						mInputEditText;
	private Button							mDoneButton;
	
	/**
	 * The title and hint defaults stay when the constructor receives null or empty strings; the
	 * button text is never changed.
	 */
	private String							mTitle = "输入:";
	private String							mMessage;
	private String 							mButtonText = "完成";

	private String 							mHint = "<请输入>";
	
	// Input mode
	private final int kEditBoxInputModeAny = 0;
	private final int kEditBoxInputModeEmailAddr = 1;
	private final int kEditBoxInputModeNumeric = 2;
	private final int kEditBoxInputModePhoneNumber = 3;
	private final int kEditBoxInputModeUrl = 4;
	private final int kEditBoxInputModeDecimal = 5;
	private final int kEditBoxInputModeSingleLine = 6;
	
	// Input flag 
	private final int kEditBoxInputFlagPassword = 0;
	private final int kEditBoxInputFlagSensitive = 1;
	private final int kEditBoxInputFlagInitialCapsWord = 2;
	private final int kEditBoxInputFlagInitialCapsSentence = 3;
	private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;
	
	// Return type
	private final int kKeyboardReturnTypeDefault = 0;
	private final int kKeyboardReturnTypeDone = 1;
	private final int kKeyboardReturnTypeSend = 2;
	private final int kKeyboardReturnTypeSearch = 3;
	private final int kKeyboardReturnTypeGo = 4;
	
	/**
	 * These start at single-line and all-caps, but the constructor always overwrites them with the
	 * caller's codes and does not check their range.
	 */
	private int mInputMode = 6;
	private int mInputModeContraints;
	
	private int mInputFlag = 4;
	private int mInputFlagConstraints;
	
	private int mReturnType = 0;
	
	/**
	 * Zero or less means no length limit; the filter is installed only for a positive value.
	 */
	private int mMaxLength = 0;
	private boolean mIsMultiline = false;

	
	/**
	 * The parameter named mHint shadows the field, which is why the assignment uses this.mHint. A
	 * null or empty message leaves mMessage null, so the edit field starts blank.
	 */
	public tqEditBoxDialog(final Context pContext, final String pTitle, final String pMessage, final int pMaxLength, final boolean bIsMultiline, final String mHint, final int pInputMode, final int pInputFlag, final int pReturnType) {
		super(pContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						
		if ( pTitle != null && pTitle.length() > 0 ) {
			mTitle = pTitle;
		}
		
		if ( pMessage != null && pMessage.length() > 0 ) {
			mMessage = pMessage;
		}
		
		if ( mHint != null && mHint.length() > 0 ) {
			this.mHint = mHint;
		}
        
		this.mInputMode = pInputMode;
		this.mInputFlag = pInputFlag;
		this.mReturnType = pReturnType;
		this.mMaxLength = pMaxLength;
		this.mIsMultiline = bIsMultiline;
		
		bShowEdit = true;
    }

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		/* Half-transparent black background. */
		getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));
		

		final RelativeLayout layout = new RelativeLayout(this.getContext());
		final LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		this.mTextViewTitle = new TextView(this.getContext());
		this.mTextViewTitle.setId(ID_TEXTVIEWTITLE);
		
		this.mInputEditText = new EditText(this.getContext());
		this.mInputEditText.setId(ID_INPUTEDIT);
		
		this.mDoneButton = new Button(this.getContext());
		this.mDoneButton.setId(ID_DONEBUTTON);
    	    	
		/* Layout params */
		final LayoutParams textviewParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		textviewParams.leftMargin = textviewParams.rightMargin = this.convertDipsToPixels(10.0f);
		mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		textviewParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
		textviewParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
		layout.addView( mTextViewTitle, textviewParams);
		/* Layout params */
		final LayoutParams editTextParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		editTextParams.leftMargin = editTextParams.rightMargin = this.convertDipsToPixels(10.0f);
		editTextParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
		editTextParams.addRule( RelativeLayout.BELOW, ID_TEXTVIEWTITLE );
		// The edit field sits under the title and stretches left up to the Done button; the
		// button's ALIGN_BOTTOM to the field keeps both on one row.
		editTextParams.addRule( RelativeLayout.LEFT_OF, ID_DONEBUTTON );
		layout.addView( mInputEditText, editTextParams);

		/* Layout params */
		final LayoutParams ButtonDoneParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ButtonDoneParams.rightMargin = this.convertDipsToPixels(10.0f);
		ButtonDoneParams.addRule( RelativeLayout.BELOW, ID_TEXTVIEWTITLE );
		ButtonDoneParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
		ButtonDoneParams.addRule( RelativeLayout.ALIGN_BOTTOM, ID_INPUTEDIT );
		layout.addView( mDoneButton, ButtonDoneParams);

		
		this.setContentView( layout, layoutParams );

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.mTextViewTitle.setText(mTitle);
		this.mInputEditText.setText(mMessage);
		
		this.mDoneButton.setText(mButtonText);
		this.mInputEditText.setHint( mHint );
				
		int OldImeOptions = mInputEditText.getImeOptions();
		// Keep the IME from switching to fullscreen extract mode
		mInputEditText.setImeOptions(OldImeOptions | 0x10000000);
		// Re-read so the no-extract bit set just above is kept when the return-type switch below
		// ORs in the IME action.
		OldImeOptions = mInputEditText.getImeOptions();
		
		// An unrecognised mode code sets nothing and leaves the constraint at 0. Mode 0 always
		// carries the multi-line flag, even when mIsMultiline is false. Mode 5 gives
		// TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL | TYPE_NUMBER_FLAG_SIGNED.
		switch ( mInputMode ) {
		case kEditBoxInputModeAny:	
			mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			break;
		case kEditBoxInputModeEmailAddr:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;	
		case kEditBoxInputModeNumeric:
			mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case kEditBoxInputModePhoneNumber:
			mInputModeContraints = InputType.TYPE_CLASS_PHONE;
			break;
		case kEditBoxInputModeUrl:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case kEditBoxInputModeDecimal:
			mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case kEditBoxInputModeSingleLine:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT;
			break; 
		}
		
		// Multi-line is added on top of any mode: mode 6 with multiline gives TYPE_CLASS_TEXT |
		// TYPE_TEXT_FLAG_MULTI_LINE.
		if ( mIsMultiline ) mInputModeContraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		
		mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);
		
		// Maps the flag code to extra input-type bits, and an unknown code adds none. The password
		// code also ORs in TYPE_CLASS_TEXT alongside the password variation.
		switch ( mInputFlag ) {
		case kEditBoxInputFlagPassword:
			mInputFlagConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		case kEditBoxInputFlagSensitive:	
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			break;
		case kEditBoxInputFlagInitialCapsWord:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			break;
		case kEditBoxInputFlagInitialCapsSentence:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			break;
		case kEditBoxInputFlagInitialCapsAllCharacters:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			break;
		}
		
		// The final input type is the OR of the mode bits and the flag bits: mode 6 with flag 3
		// gives TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_SENTENCES.
		mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);
		
		// Code 0 and any unknown code both get IME_ACTION_NONE. Each case ORs its action into the
		// options read after the no-extract bit was set.
		switch ( mReturnType )
		{
		case kKeyboardReturnTypeDefault:
			mInputEditText.setImeOptions( OldImeOptions | EditorInfo.IME_ACTION_NONE );
			break;
		case kKeyboardReturnTypeDone:
			mInputEditText.setImeOptions( OldImeOptions | EditorInfo.IME_ACTION_DONE );
			break;
		case kKeyboardReturnTypeSend:
			mInputEditText.setImeOptions( OldImeOptions | EditorInfo.IME_ACTION_SEND );
			break;
		case kKeyboardReturnTypeSearch:
			mInputEditText.setImeOptions( OldImeOptions | EditorInfo.IME_ACTION_SEARCH );
			break;
		case kKeyboardReturnTypeGo:
			mInputEditText.setImeOptions( OldImeOptions | EditorInfo.IME_ACTION_GO );
			break;
		default:
			mInputEditText.setImeOptions( OldImeOptions | EditorInfo.IME_ACTION_NONE );
			break;
		}
		
		// LengthFilter truncates input past mMaxLength characters, so with a limit of 10, typing
		// or pasting stops at ten.
		if ( mMaxLength > 0 ) {
			mInputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
		}
		
        // The Handler binds to the thread running onCreate. Focus and the keyboard are requested
        // 200 ms later, once onCreate has returned and the dialog is showing. setSelection puts
        // the cursor after any preset text.
        Handler initHandler = new Handler();
        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputEditText.requestFocus();
                mInputEditText.setSelection( mInputEditText.length() );
                openKeyboard();
            }
        }, 200);
		
		this.mInputEditText.setOnEditorActionListener( new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
				boolean processed = false;
				// Only single-line fields submit here. A nonzero actionID is an IME action, and
				// actionID 0 with a key-down event is the Enter key. Multi-line fields return
				// false, so the event gets its default handling.
				if((!mIsMultiline && actionID != 0) || 
						(!mIsMultiline && actionID == 0 && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
						/* IME action or Enter key press. */

						/* Pass the text to the GL view. */
						mMainView.insertText(mInputEditText.getText().toString());

						// Hide the keyboard before dismiss, while the field still has a window
						// token.
						closeKeyboard();
						dismiss();
						bShowEdit = false;

						processed = true;
				}
				return processed;
			}
		});
		
		// Done submits whatever mIsMultiline is, unlike the editor-action path.
		this.mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Pass the text to the GL view.
				mMainView.insertText(mInputEditText.getText().toString());

				closeKeyboard();
				dismiss();
				bShowEdit = false;
			}
		});
	}


	/**
	 * Scales by the display density and rounds: 10 dp at density 2.75 is 27.5, which rounds to 28
	 * px.
	 */
	private int convertDipsToPixels(final float pDIPs) {
		final float scale = this.getContext().getResources().getDisplayMetrics().density;

		return Math.round(pDIPs * scale);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back closes without passing any text to mMainView; the key still goes on to
		// super.onKeyDown afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			closeKeyboard();
			dismiss();
			bShowEdit = false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	private void openKeyboard() {
		InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput( mInputEditText, 0 );
	}
	
	private void closeKeyboard()	{
		InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
	}
	
	public static native void SendInputFinish(int iInputResult);

}

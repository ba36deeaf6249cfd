/*
 * Single shared instance that turns an error state into the contents of an error view.
 * setPrinterError looks up the current model type and function, plus the printer's location, fix
 * and alert codes, in printerErrorTable and records the matching title, message and image ids;
 * setErrorNo stores the error number and notifies the callback. onErrorDisplay then binds the
 * view's widgets, wires the OK and Help buttons to callback.onCallback and fills them through
 * setError according to the error number. showDialog and dissmissDialog hold an AlertDialog
 * supplied by the caller and show or dismiss it.
 */
package com.obletix.eprint.sprint.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.eprint.R;

public class ErrorFragment {
	/**
	 * Error numbers read by setErrorTitle: 0 clears the view, 1 is a connection error and 10 shows
	 * a printer table entry; 2 is also handled there as a literal, and any other value gets the
	 * generic title.
	 */
	static final public int ERROR_CODE_CONNECTIONERROR			= 0x01;
	static final public int ERROR_CODE_PRINTER                  = 10;

    static final public int ERROR_CODE_NONE						= 0x00;

	/**
	 * Button ids passed as the first argument of callback.onCallback.
	 */
	static final public int ERROR_BTN_OK = 0;
	static final public int ERROR_BTN_HELP = 1;

	final String TAG = "ErrorFragment";
	
	/**
	 * Created once by getInstance; the context given on that first call is kept for every later
	 * call.
	 */
	static ErrorFragment instance = null;
	
	private Context contxt = null;
	AlertDialog errDialog = null;
	
    /**
     * The ERROR_MODEL values sit in the low four bits and the ERROR_MODE values in the next four,
     * the same split that PrinterErrorCode.getModelType and getModelFunction make with masks 0x0F
     * and 0xF0.
     */
    static final public int ERROR_TYPE_ALL          = 0x000000ff;
    static final public int ERROR_MODEL_IJP         = 0x00000001;
    static final public int ERROR_MODEL_LBP         = 0x00000002;
    static final public int ERROR_MODE_SINGLE       = 0x00000010;
    static final public int ERROR_MODE_MULTI        = 0x00000020;
    
   
    /**
     * Codes of the last matched printer error; only a successful match in setPrinterError sets
     * them.
     */
    private int locationID = 0;
    private int fixID = 0;
    private int alertCode = 0;

    /**
     * Resource ids copied from the matched table row and read by setErrorTitle when errorNo is
     * ERROR_CODE_PRINTER; 0 means none.
     */
    private int titleId = 0;
    private int messageId = 0;
    private int imageId = 0;

    /**
     * Set by setModelType; setPrinterError accepts only rows whose type and function equal these.
     */
    private int nowModelType = 0;
    private int nowModelFunction = 0;

    /**
     * Each pair caches a TextView and its unscaled text size in pixels; a different view replaces
     * the pair and its recorded size.
     */
    private TextView sizedTitle = null;
    private float titleBaseSize = 0;
    private TextView sizedCode = null;
    private float codeBaseSize = 0;

    
    private TextView errTitle= null;
    private ImageView errImg = null;
    private Button helpBtn =null;
    private Button okBtn= null;
    private TextView errCode= null;
    private TextView errMsg = null;

    /**
     * Each row is the model byte, location, fix and alert codes, then the title, message and image
     * resource ids, with 0 meaning none. Rows are scanned in order and the first match wins, so
     * where two rows share all codes, as the two 0x21, 0x08, 0x51, 0x0E rows do, the earlier row's
     * ids are the ones used.
     */
    PrinterErrorCode printerErrorTable[] = {
	    	new PrinterErrorCode(0x21, 0x01, 0x01, 0x05, R.string.printer_alert_insert_paper_title, 0 , R.drawable.insert_paper),
	    	new PrinterErrorCode(0x21, 0x03, 0x00, 0x08, R.string.printer_alert_paper_jam_title, 0 , R.drawable.paper_jam),
	    	new PrinterErrorCode(0x21, 0x0A, 0x01, 0x01, R.string.printer_alert_inkdoor_open_title, 0 , R.drawable.cover_open),
	    	new PrinterErrorCode(0x21, 0x08, 0x51, 0x0E, R.string.printer_alert_bkInk_error_title, 0 , R.drawable.ink_error),
	    	new PrinterErrorCode(0x21, 0x08, 0x51, 0x0E, R.string.printer_alert_clInk_error_title, 0 , R.drawable.ink_error),
	    	new PrinterErrorCode(0x21, 0x08, 0x52, 0x0E, R.string.printer_alert_Ink_error_title, 0 , R.drawable.ink_error),
	    	new PrinterErrorCode(0x21, 0x08, 0x52, 0x03, R.string.printer_alert_Ink_missing_title, 0 , R.drawable.ink_error),
	    	new PrinterErrorCode(0x21, 0x08, 0x80, 0x0B, R.string.printer_alert_Ink_missing_title, 0 , R.drawable.ink_error),
	    	new PrinterErrorCode(0x21, 0x08, 0x51, 0x59, R.string.printer_alert_Ink_missing_title, 0 , R.drawable.ink_error),
	    	new PrinterErrorCode(0x21, 0x08, 0x50, 0x59, R.string.printer_alert_Ink_missing_title, 0 , R.drawable.ink_error),
	    	new PrinterErrorCode(0x21, 0x03, 0x01, 0x07, R.string.printer_alert_memoryfull_title, R.string.printer_alert_memoryfull_message , 0),
	    	new PrinterErrorCode(0x21, 0x03, 0x01, 0x5A, R.string.printer_alert_memoryfull_title, R.string.printer_alert_memoryfull_message , 0),
	    	new PrinterErrorCode(0x21, 0x0D, 0x01, 0x42, R.string.printer_alert_scanner_error_title, R.string.printer_alert_scanner_error_message, 0),
	    	new PrinterErrorCode(0x21, 0x03, 0x01, 0x58, R.string.printer_alert_printer_error_title, R.string.printer_alert_printer_error_message, 0),
    	    new PrinterErrorCode(0x21, 0x03, 0x01, 0x1A, R.string.printer_alert_printer_error_title, R.string.printer_alert_printer_error_message, 0),
    	    new PrinterErrorCode(0x21, 0x03, 0x01, 0x54, R.string.printer_alert_paper_jam_title, 0, R.drawable.paper_jam),
    	    new PrinterErrorCode(0x21, 0x03, 0x01, 0x3D, R.string.printer_alert_paper_jam_title, 0, R.drawable.paper_jam),
	    
    };
    

    public class PrinterErrorCode {
        int modelType = 0;
        int locationID = 0;
        int fixID = 0;
        int alertCode = 0;
        int title = 0;
        int message = 0;
        int imageResource = 0;

        /**
         * The four-argument form leaves the title, message and image ids at 0.
         */
        PrinterErrorCode(int model, int location, int fix, int alert) {
        	 setData(model, location, fix, alert, 0, 0, 0);
        }
        PrinterErrorCode(int model, int location, int fix, int alert, int title, int id_message, int insertPaper) {
            setData(model, location, fix, alert, title, id_message, insertPaper);
        }

        private void setData(int model, int location, int fix, int alert, int id_title, int id_message, int img) {
            modelType = model;
            locationID = location;
            fixID = fix;
            alertCode = alert;
            title = id_title;
            message = id_message;
            imageResource = img;
        }

        public int getModel() {
            return modelType;
        }

        /**
         * For model 0x21, getModelType gives 0x01 and getModelFunction gives 0x20, while getModel
         * returns the full 0x21.
         */
        public int getModelType() {
            return modelType & 0x0F;
        }

        public int getModelFunction() {
            return modelType & 0xF0;
        }

        public int getLocationID() {
            return locationID;
        }

        public int getFixID() {
            return fixID;
        }

        public int getAlertCode() {
            return alertCode;
        }

        public int getTitleId() {
            return title;
        }

        public int getMessageId() {
            return message;
        }

        public int getImageId() {
            return imageResource;
        }
    }
    
	/**
	 * errorNo selects the branch in setErrorTitle and setErrorHelpBtn; errorCode, set through
	 * setErrorCode, is written to errCode for errors 1 and 2, and the formatted code at the end of
	 * setErrorTitle then replaces that text.
	 */
	private int errorNo = ERROR_CODE_NONE;
	private int errorCode = 0;
	
	
	
	/**
	 * onCallback reports which button was pressed (ERROR_BTN_OK or ERROR_BTN_HELP) together with
	 * the current error number; receiveErrorCallback fires on every setErrorNo call.
	 */
	public interface callback
	{
		public void onCallback(int buttonId, int errorNo);

        public void receiveErrorCallback();
	}
	private AlertDialog errDiag = null;
	/**
	 * A single listener: setCallback replaces any earlier one, and null turns off both
	 * notifications.
	 */
	public callback callback = null;
	
	public void setCallback(callback cb)
	{
		callback = cb;
	}
	
	
	/**
	 * A null context leaves contxt null, but setErrorTitle reads resources through contxt, so the
	 * call that creates the instance must pass a real context before any view is filled.
	 */
	ErrorFragment(Context context)
	{
		if (context != null)
		{
			contxt = context;
		}
		
		initialize();
	}

    /**
     * Lazily creates the single instance; later calls return it and ignore their context argument.
     */
    public static ErrorFragment getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorFragment(context);
        }
        return instance;
    }

    /**
     * Returns the existing instance, or creates one with no context if none exists yet.
     */
    public static ErrorFragment getInstance() {
        return ErrorFragment.getInstance(null);
    }

	public void initialize() {
		errorNo = ERROR_CODE_NONE;
	}

    public void setModelType(int model, int function) {
        nowModelType = model;
        nowModelFunction = function;
    }

    /**
     * Linear search over printerErrorTable. On the first row that matches all five values, it
     * copies the codes and resource ids and sets ERROR_CODE_PRINTER; with no match, it sets
     * ERROR_CODE_NONE and leaves the earlier ids as they were. Example: after setModelType(0x01,
     * 0x20), setPrinterError(0x03, 0x00, 0x08) matches the paper-jam row whose model is 0x21.
     */
    public void setPrinterError(int location, int fix, int alertCode) {

        for (int i = 0; i < printerErrorTable.length; i++) {

            if (printerErrorTable[i].getModelType() == nowModelType
                    && printerErrorTable[i].getModelFunction() == nowModelFunction
                    && printerErrorTable[i].getLocationID() == location
                    && printerErrorTable[i].getFixID() == fix
                    && printerErrorTable[i].getAlertCode() == alertCode) {

                locationID = location;
                this.fixID = fix;
                this.alertCode = alertCode;

                titleId = printerErrorTable[i].getTitleId();
                messageId = printerErrorTable[i].getMessageId();
                imageId = printerErrorTable[i].getImageId();

                setErrorNo(ERROR_CODE_PRINTER);
                return;
            }


        }

        setErrorNo(ERROR_CODE_NONE);

    }

	/**
	 * Every call notifies the callback, even when the number is unchanged.
	 */
	public void setErrorNo(int errorno)
	{
		errorNo = errorno;
        if (callback != null) callback.receiveErrorCallback();
	}
	
	public void setErrorCode(int errorcode)
	{
		errorCode = errorcode;
	}
	
	/**
	 * The view must contain all six ids: findViewById returns null for a missing one, and the
	 * setOnClickListener calls or setError would then throw. setError has to come after this
	 * binding because it writes to these widgets.
	 */
	public View onErrorDisplay(View view)
	{
		errTitle = (TextView) view.findViewById(R.id.errorTitle);
		errCode = (TextView) view.findViewById(R.id.errorCode);
		errImg = (ImageView) view.findViewById(R.id.errorImage);
		errMsg = (TextView) view.findViewById(R.id.errorMessage);
		
		okBtn = (Button) view.findViewById(R.id.errorOkBtn);
		okBtn.setOnClickListener(okClickListener);
		
		helpBtn = (Button) view.findViewById(R.id.errorHelpBtn);
		helpBtn.setOnClickListener(helpClickListener);
		
		setError();
		
		return view;
	}
	
	/**
	 * Keeps the dialog so that dissmissDialog can close it; a null dialog is stored and nothing is
	 * shown.
	 */
	public void showDialog(AlertDialog errDialog)
	{
		errDiag = errDialog;
		if (errDiag != null)
		{
			errDiag.show();
		}
	}
	
	/**
	 * Does nothing when no dialog is held, and clears the reference after dismissing, so a second
	 * call has no effect.
	 */
	public void dissmissDialog()
	{
		if (errDiag != null)
		{
			errDiag.dismiss();
			errDiag = null;
		}
	}
	
	public void setError()
	{
		setErrorTitle();
	    setErrorHelpBtn();
		getErrorNo();
	}
	
	public int getErrorNo()
	{
		return errorNo;
	}
	
	
	private void setErrorTitle()
	{
		BaseFrameActivity.LogPrintF.d("PrintError", "errorCode : " + getErrorNo());
		
		switch (getErrorNo())
		{
			// Clears only the title and image; the message and button texts keep whatever they
			// held before.
			case ERROR_CODE_NONE:
				errTitle.setText("");
				errImg.setImageDrawable(null);
				break;
			case ERROR_CODE_CONNECTIONERROR:
				errTitle.setText(R.string.connectionError);
				errImg.setImageResource(R.drawable.error_blank);
				errCode.setVisibility(View.VISIBLE);
				errCode.setText(String.valueOf(errorCode));
				helpBtn.setText(R.string.app_exit);
				okBtn.setText(R.string.search_retry);
				break;
			// Error number 2 shows the printer-not-found title with the same buttons as a
			// connection error.
			case 2:
				errTitle.setText(R.string.printerNotFound);
				errImg.setImageResource(R.drawable.error_blank);
				errCode.setVisibility(View.VISIBLE);
				errCode.setText(String.valueOf(errorCode));
				helpBtn.setText(R.string.app_exit);
				okBtn.setText(R.string.search_retry);
				break;

            // The title id comes from the last match in setPrinterError, and every table row
            // supplies a nonzero one.
            case ERROR_CODE_PRINTER:

                errTitle.setText(titleId);
                // When an id is 0, that view is cleared.
                if (messageId != 0) { errMsg.setText(messageId); } else { errMsg.setText(""); }
                if (imageId != 0) { errImg.setImageResource(imageId); } else { errImg.setImageDrawable(null); }
                okBtn.setText(R.string.ok);
                errCode.setVisibility(View.INVISIBLE);
                break;

            default:
				errTitle.setText(R.string.errorStr);
				errImg.setImageResource(R.drawable.error_blank);
				break;
		}

		// Colour, size and centring are applied again for every error number.
		errTitle.setTextColor(contxt.getResources().getColor(R.color.error_title));
		// This multiplies the view's original size, recorded the first time the view is seen.
		if (sizedTitle != errTitle) { sizedTitle = errTitle; titleBaseSize = errTitle.getTextSize(); }
		// Example: a base size of 40px with font scale 1.5 gives 60px, and scale 1 keeps 40px.
		errTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleBaseSize*DataComponent.getFontScale());
		errTitle.setGravity(Gravity.CENTER);

		if (sizedCode != errCode) { sizedCode = errCode; codeBaseSize = errCode.getTextSize(); }
		errCode.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				codeBaseSize * DataComponent.getFontScale());
		// Runs for every error number and replaces any earlier errCode text with two hex digits of
		// the error number followed by six of DataComponent's error code; errorNo 10 with code
		// 0x1A gives "0a00001a".
		errCode.setText (String.format("%02x%06x", getErrorNo(), DataComponent.getErrorCode()));
	}
	
	private void setErrorHelpBtn()
	{
		// Help stays visible for error numbers 1 to 5 and is hidden for 0, 10 and any other value.
		helpBtn.setVisibility(View.VISIBLE);
		
		switch (getErrorNo())
		{
		    case ERROR_CODE_CONNECTIONERROR:
                helpBtn.setVisibility(View.VISIBLE);
                break;

            case 2:
			case 3:
			case 4:
			case 5:
				helpBtn.setVisibility(View.VISIBLE);
				break;
			// 其他的不显示Help按钮
			default:
				helpBtn.setVisibility(View.INVISIBLE);
				break;
		}
	}
	


	/**
	 * Both listeners report the error number current at the moment of the click, not the one the
	 * view was filled with.
	 */
	View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (callback != null)
			{
				callback.onCallback(ERROR_BTN_OK, getErrorNo());
			}
		}
	};

	View.OnClickListener helpClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (callback != null)
			{
				callback.onCallback(ERROR_BTN_HELP, getErrorNo());
			}
		}
	};

}

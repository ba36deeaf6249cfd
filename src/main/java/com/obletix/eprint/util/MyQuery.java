/*
 * Fluent view helper on top of AQuery's AbstractAQuery: each call acts on the currently selected
 * view, returns this for chaining, and does nothing when that view is not the widget type it
 * expects. It fills a Spinner from a string-array resource and reads the selection either as its
 * displayed text or as the matching entry of a parallel code array. It also loads XML from assets
 * and writes plain or reformatted date text into a TextView. Code arrays are cached in
 * spinnerValues, which belongs to one MyQuery instance, so each array is read from resources once
 * per instance.
 */
package com.obletix.eprint.util;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AbstractAQuery;
import com.androidquery.util.XmlDom;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyQuery extends AbstractAQuery<MyQuery>{

    /**
     * Code arrays keyed by resource id; entries are added on first use and never removed.
     */
    private Map<Integer,String[]> spinnerValues = new HashMap<Integer, String[]>();
    
    public MyQuery(Activity act){
        super(act);
    }
    
    public MyQuery(View view){
        super(view);
    }

    public MyQuery myMethod(String text){
        return this;
    }

    /*
     * 加载xml文件
     */
    public XmlDom xmlDom(String xmlFile){
        // ---------------加载xml文件------------
        XmlDom xmlDom = null;
        InputStream is = null;
        // Any failure to open or parse the asset is caught and printed, which leaves xmlDom null,
        // so callers must check the result for null.
        try {
        is=getContext().getResources().getAssets()
              .open(xmlFile);  
             xmlDom = new XmlDom(is); 
             } catch (Exception e) {
             e.printStackTrace();
       } finally {
             // The stream is closed whether or not parsing succeeded; a failure to close is only
             // printed.
             if (is != null) {
                 try {
                     is.close();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
             }
       }
        return xmlDom;
    }
    
    
    //获取下拉列表的值
   //codeArrayId :在array 中定义的值
    public String getSpinnerValue(int codeArrayId){
        // The selected position indexes straight into the code array, so that array needs at least
        // as many entries as the spinner has items. For example, selection 2 with codes {A,B,C}
        // returns C. A view that is not a Spinner gives an empty string.
        if(view instanceof Spinner){
            Spinner spinner=(Spinner) view;
            int position = spinner.getSelectedItemPosition();
            // -1 is Spinner's marker for no selection, for example when the adapter is empty.
            if (position == -1) {
                return "";
            }else{
                if(spinnerValues.containsKey(codeArrayId)){
                    return spinnerValues.get(codeArrayId)[position];
                }else{
                    // The first lookup for this id loads the array and caches it for later calls
                    // on this instance.
                    String[] array = getContext().getResources().getStringArray(codeArrayId);
                    spinnerValues.put(codeArrayId,array);
                    return array[position];
                }
            }
        }else{
            return "";
        }
        
    }
    
    //下拉列表去初始值的情况
    public MyQuery bind(int id,int initPosition){
        // bind(id) runs first so that the adapter exists before setSelection; initPosition must be
        // a valid index into the bound array.
        if(view instanceof Spinner){
            bind(id);
            this.getSpinner().setSelection(initPosition);
        }
        return this;
    }
    
    //下拉列表绑定数据的方法
    public MyQuery bind(int id){
        ArrayAdapter<CharSequence> adapter = null;
        if(view instanceof Spinner){
            Spinner spinner=(Spinner) view;
             // The items come from the string-array resource id; the popup list uses the platform
             // dropdown item layout.
             adapter = ArrayAdapter.createFromResource(getContext(), id,  android.R.layout.simple_spinner_item);
            
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
            // Apply the adapter to the spinner
            spinner.setAdapter(adapter);
        }
        return this;
    }
    
    @Override
    public MyQuery text(CharSequence text) {
        // Both null and the literal text "null" (in any letter case) become an empty string, so
        // missing values show as blank.
        if (text == null) {
            text = "";
        }
        if("null".equalsIgnoreCase(text.toString())){
            text = "";
        }
        if(view instanceof TextView){
            TextView tv = (TextView) view;
            tv.setText(text);
        }
        return this;
    }
    
    public MyQuery dateText(String dateStr){
        // The default patterns parse a timestamp that includes fractional seconds and keep only
        // year-month-day, dropping the time.
        return this.dateText(dateStr, "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd");
    }
    
    //日期格式处理
    public MyQuery dateText(String dateStr,String fromFormat,String toFormat) {
        if(view instanceof TextView){
            TextView tv = (TextView) view;
            // Null or empty input leaves the current text unchanged; input that does not match
            // fromFormat is shown exactly as given.
            if(!ActivityUtilByYB.isEmpty(dateStr)){
                SimpleDateFormat sf = new SimpleDateFormat(fromFormat);
                try{
                    Date date = sf.parse(dateStr);
                    SimpleDateFormat sf1 = new SimpleDateFormat(toFormat);
                    String dateStr1 = sf1.format(date);
                    tv.setText(dateStr1);
                }catch(ParseException e){
                    tv.setText(dateStr);
                }
            }
        }
        return this;
    }
    
  //获取下拉列表的值
    public String getSpinnerValue(){
        if(view instanceof Spinner){
            Spinner spinner=(Spinner) view;
            // Returns the displayed item's toString, not a code, so the result depends on the
            // bound labels.
            Object obj = spinner.getSelectedItem();
            if (obj == null) {
                return "";
            }else{
                return obj.toString();
            }
        }else{
            return "";
        }
        
    }
    
    public String text() {
        CharSequence src = null;
        
        // Only a TextView contributes text; any other view gives an empty string.
        if(view instanceof TextView){
            src = ((TextView) view).getText().toString();
        }
        return src != null ? src.toString() : "";
    }
    
}

/*
 * Spinner that loads its options for a ParamKey from Cache and can drive a child spinner in a
 * cascade. setKey asks Cache for data or falls back to a placeholder-only list, and cacheReady
 * builds the rows, installs the adapter, reapplies the remembered code and notifies the completion
 * listener. onItemSelected derives a key for the child from the chosen code and calls setKey on
 * it, or clears the child when a placeholder row is chosen. The child's retoreValid flag decides
 * whether its remembered selection survives a parent change.
 */
package com.highsoft.gzmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.highsoft.gzmobile.R;
import com.highsoft.gzmobile.common.Cache;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 级联的下拉框
 */
public class GDMASpinner extends Spinner implements Cache.CacheReadyListener, AdapterView.OnItemSelectedListener{

    public static final String PLEASE_VALUE = "<请选择>";
    /**
     * PLEASE_CODE and CHOOSE_ALL_CODE mark placeholder rows; onItemSelected never builds a child
     * key from either.
     */
    public static final String PLEASE_CODE =  "9999";
    public static final String CHOOSE_ALL_VALUE = "全部";
    public static final String CHOOSE_ALL_CODE = "";

    /**
     * Read only when cacheReady builds the list, so they take effect on the next load after being
     * set.
     */
    private boolean addPleaseChooseDropFlag = false;
    private boolean addChooseAllDropFlag = false;
    private boolean addBothDropFlag = false;

    /**
     * 查询参数
     */
    private ParamKey key;
    /**
     * True until a parent first drives this spinner; while it holds, a parent change keeps this
     * spinner's remembered code instead of resetting it to PLEASE_CODE.
     */
    private boolean retoreValid;

    private GDMASpinnerSelectedListener gdmaSpinnerSelectedListener;
    private GDMASpinnerCompletedListener gdmaSpinnerCompletedListener;

    /**
     * 子联动的下拉枢
     */
    private GDMASpinner subSpinner;

    public GDMASpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.spinnerStyle);
    }

    public GDMASpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnItemSelectedListener(this);
        this.retoreValid = true;
    }

    /**
     * 获取参数
     *
     * @return
     */
    public ParamKey getKey() {
        return key;
    }

    /**
     * 设置参数
     * @param key
     */
    public void setKey(ParamKey key) {
        // Passing an equal key does nothing, so the same data is not loaded twice; a null key when
        // none is set still falls through and rebuilds.
        if (this.key == null || !this.key.equals(key)) {
            this.key = key;
            // Loads only when every filter name has a value; otherwise, and for a null key, the
            // list holds only the placeholder rows.
            if (this.key != null && this.key.getFilterName().size() == key.getFilterValue().size()) {
                //从远程获取
                Cache.getInstance().getDropProgress(getContext(), key, this);
            } else {
                cacheReady(null);
            }
        }
    }

    public void setSubSpinner(GDMASpinner subSpinner) {
        this.subSpinner = subSpinner;
    }

    public void addPleaseChooseDrop(){
        this.addPleaseChooseDropFlag = true;
    }

    public void addChooseAllDrop(){
        this.addChooseAllDropFlag = true;
    }

    public void addBothDrop(){
        this.addBothDropFlag = true;
    }



    @Override
    public void cacheReady(JSONObject data) {
        //下拉选项
        List<CodeValue> items = new ArrayList<CodeValue>();

        //请选择
        CodeValue pleaseChoose = new CodeValue();
        pleaseChoose.setCode(PLEASE_CODE);
        pleaseChoose.setValue(PLEASE_VALUE);

        //全部
        CodeValue allChoose = new CodeValue();
        allChoose.setCode(CHOOSE_ALL_CODE);
        allChoose.setValue(CHOOSE_ALL_VALUE);

        // Placeholders always come first, please-choose before all, whichever flags produced them.
        if(this.addBothDropFlag){
            //请选择
            items.add(pleaseChoose);
            //全部
            items.add(allChoose);
        }else{
            //请选择
            if(this.addPleaseChooseDropFlag){
                items.add(pleaseChoose);
            }
            //全部
            if(this.addChooseAllDropFlag){
                items.add(allChoose);
            }
        }




        //设置选择
        if (data != null) {
            JSONArray itemsJson = null;
            try {
                // A missing "items" array is only logged, leaving just the placeholders.
                itemsJson = data.getJSONArray("items");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(itemsJson!=null) {
                for (int i = 0; i < itemsJson.length(); i++) {
                    JSONObject jsonObject = itemsJson.optJSONObject(i);
                    CodeValue cv = new CodeValue();
                    cv.setCode(Util.getJsonValue(jsonObject, "code"));
                    cv.setValue(Util.getJsonValue(jsonObject, "value"));
                    cv.setNewOne(Util.getJsonValue(jsonObject, "isNew"));
                    // contains uses CodeValue.equals, so a row whose code matches an earlier row
                    // ignoring case and whose value matches exactly is skipped.
                    if(!items.contains(cv)){
                        items.add(cv);
                    }
                }
            }
        }

        // ArrayAdapter displays each row's toString, which is the value text.
        ArrayAdapter<CodeValue> adapter = new ArrayAdapter<CodeValue>(getContext(), R.layout.spinner,
                R.id.text1, items);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        this.setAdapter(adapter);

        // A new adapter starts at its first row, so the remembered code is reapplied; with no
        // matching row the first row stays selected.
        if(this.getSelectedCodeValue() != null){
            this.setAreaCode(this.getSelectedCodeValue().getCode());
        }

        if(this.gdmaSpinnerCompletedListener != null){
            this.gdmaSpinnerCompletedListener.onCpmpleted();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if(this.gdmaSpinnerSelectedListener != null){
            this.gdmaSpinnerSelectedListener.onItemSelected(adapterView, view, i, l);
        }
        if (this.getSubSpinner() != null) {
            //如果参数被主动修改
            if(!this.getSubSpinner().isRetoreValid()){
                // Once the child has been driven by this spinner, each later parent change resets
                // its remembered code to PLEASE_CODE, so its next list selects the please-choose
                // row if it has one.
                this.getSubSpinner().setSelectedCode(PLEASE_CODE);
            }
            //子联动
            CodeValue item = (CodeValue) this.getAdapter().getItem(i);

            if (!CHOOSE_ALL_CODE.equals(item.code) && !PLEASE_CODE.equals(item.code) ) {
                //非全部/null
                this.getSubSpinner().setKey(getSubAreaKey(item));
                this.getSubSpinner().setRetoreValid(false);
            } else {
                //大联动-子联动为null
                this.getSubSpinner().cacheReady(null);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void setAreaCode(String areaCode) {
        ArrayAdapter<CodeValue> adapter = (ArrayAdapter<CodeValue>) getAdapter();
        if (adapter != null) {
            for (int findIndex = 0; findIndex < adapter.getCount(); findIndex++) {
                CodeValue cv_iterator = adapter.getItem(findIndex);
                // Case-sensitive match on code; the first match is selected with animation, and no
                // match leaves the selection as it is.
                if (cv_iterator.getCode().equals(areaCode)) {
                    this.setSelection(findIndex, true);
                    break;
                }
            }
        }
    }

    /**
     * Copies the child's current key field by field, so the child needs a key set before this
     * spinner's first real selection, then points the last filter value at the chosen code.
     */
    private ParamKey getSubAreaKey(CodeValue item) {
        ParamKey sub_key = new ParamKey();
        sub_key.setAreaCode(this.getSubSpinner().getKey().getAreaCode());
        sub_key.setTypeCode(this.getSubSpinner().getKey().getTypeCode());
        sub_key.setBlank(this.getSubSpinner().getKey().isBlank());
        sub_key.setSmall(this.getSubSpinner().getKey().isSmall());
        sub_key.getBlankValue().addAll(this.getSubSpinner().getKey().getBlankValue());
        sub_key.getFilterName().addAll(this.getSubSpinner().getKey().getFilterName());
        sub_key.getFilterOperator().addAll(this.getSubSpinner().getKey().getFilterOperator());
        sub_key.getFilterValue().addAll(this.getSubSpinner().getKey().getFilterValue());

        if (sub_key.getFilterValue() != null) {
            // With filter names [a, b], values [x] become [x, code] and values [x, y] become [x,
            // code]; either way the sizes end equal, so the child's setKey goes on to load.
            if (sub_key.getFilterValue().size() == sub_key.getFilterName().size()) {
                sub_key.getFilterValue().set(sub_key.getFilterValue().size() - 1, item.code);
            } else {
                sub_key.getFilterValue().add(item.code);
            }
        } else {
            sub_key.setFilterValue(new ArrayList<String>());
            sub_key.getFilterValue().add(item.code);
        }
        return sub_key;
    }

    public boolean isRetoreValid() {
        return retoreValid;
    }

    public void setRetoreValid(boolean retoreValid) {
        this.retoreValid = retoreValid;
    }

    /**
     * 获取子下拉选单
     *
     * @return
     */
    public GDMASpinner getSubSpinner() {
        return subSpinner;
    }

    public void setGdmaSpinnerSelectedListener(GDMASpinnerSelectedListener gdmaSpinnerSelectedListener) {
        this.gdmaSpinnerSelectedListener = gdmaSpinnerSelectedListener;
    }

    public void setGdmaSpinnerCompletedListener(GDMASpinnerCompletedListener gdmaSpinnerCompletedListener) {
        this.gdmaSpinnerCompletedListener = gdmaSpinnerCompletedListener;
    }

    /**
     * 选中的数据
     * @return
     */
    public CodeValue getSelectedCodeValue() {
        // Holds what was last passed to setSelectedCodeValue or setSelectedCode, not the row the
        // user picked.
        return selectedCodeValue;
    }

    /**
     * 选中的数据
     *
     * @param selectedCodeValue
     */
    public void setSelectedCodeValue(CodeValue selectedCodeValue) {
        this.selectedCodeValue = selectedCodeValue;
        if(this.selectedCodeValue != null){
            this.setAreaCode(this.selectedCodeValue.code);
        }
    }

    /**
     * 设置用户选中的Code
     * @param selectedCode
     */
    public void setSelectedCode(String selectedCode) {
        if(selectedCode != null){
            // Only the code is filled in, which suffices because setAreaCode matches on code
            // alone.
            CodeValue codeValue = new CodeValue();
            codeValue.setCode(selectedCode);
            this.setSelectedCodeValue(codeValue);
        }
    }

    public static class CodeValue {
        private String code;
        private String value;
        private String newOne;

        public String getCode() {
            return code;
        }
        public void setCode(String code) {
            this.code = code;
        }
        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
        public String getNewOne() {
            return newOne;
        }
        public void setNewOne(String newOne) {
            this.newOne = newOne;
        }
        @Override
        public String toString() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CodeValue codeValue = (CodeValue) o;

            // Codes compare ignoring case and values exactly; newOne plays no part.
            if (!codeValue.getCode().equalsIgnoreCase(this.getCode()) || !codeValue.getValue().equals(this.getValue())) return false;

            return true;
        }
    }

    /**
     * 获取选中的数据
     */
    private CodeValue selectedCodeValue;

    public static interface GDMASpinnerSelectedListener {
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l);
    }

    public static interface GDMASpinnerCompletedListener {
        /**
         * Called at the end of every cacheReady, placeholder-only lists included.
         */
        public void onCpmpleted();
    }
}

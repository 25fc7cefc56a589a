/*
 * Lets the user edit and save a delivery address. onCreate reads the stored address and calls
 * doLoadData. initData fetches the province and city list, and refreshView either fills the
 * province spinner or closes the screen. The province spinner's listener rebuilds the city
 * spinner, and both spinners preselect entries that match the stored address. The save button runs
 * commit, which checks the required fields and starts MyTask. MyTask copies the form, sends it
 * with AddressNet.saveAddress and, on success, writes the address into the stored user info and
 * closes with result 9890.
 */
package com.obtatec.aora.integral.gui.address;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.AddressInfo;
import com.obtatec.aora.integral.module.ProvinceInfo;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.AddressNet;
import com.obtatec.aora.integral.net.ExchangeNet;
import com.obtatec.aora.integral.util.MarketAsyncTask;

import org.json.JSONObject;

import java.util.ArrayList;

public class AddressEditActivity extends MarketBaseActivity implements OnTouchListener {

    /**
     * 收货点用户名
     */
    EditText                         name;
    /**
     * 收货点用户电话
     */
    EditText[]                       phonenum  = new EditText[3];
    /**
     * 收货点用户地址
     */
    EditText                         addres;
    /**
     * 保存按钮
     */
    Button                           commitBtn;
    ScrollView                       scroll;
    /**
     * 保存数据等待框
     */
    ProgressDialog                   pd;
    /**
     * 收货点所在省、市
     */
    Spinner                          provinceSp, citySp;
    /**
     * 邮编
     */
    EditText                         postCode;
    /**
     * 手机号码
     */
    EditText                         cellPhone;
    /**
     * 省市数据数据
     */
    ArrayList<ProvinceInfo>          zoneInfo;
    /**
     * 缓存用户地址
     */
    AddressInfo                      cacheAddres;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Assigned before super.onCreate so the stored address is available to initCenterView,
        // initProvinceSp and initCitySp, which all read cacheAddres to prefill the form.
        cacheAddres = new AddressInfo(UserStorage.getDefaultUserInfo(AddressEditActivity.this));
        super.onCreate(savedInstanceState);
        doLoadData();

    }

    @Override
    protected void initCenterView() {
        titleBarView.setTitle("收货地址");
        setCenterView(AR.layout.integral_input_address_activity);
        scroll = (ScrollView)findViewById(AR.id.scroll);
        commitBtn = (Button)findViewById(AR.id.commitbtn);
        commitBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                commit();
            }

        });

        phonenum[0] = (EditText)findViewById(AR.id.phone_et_1);
        phonenum[1] = (EditText)findViewById(AR.id.phone_et_2);
        phonenum[2] = (EditText)findViewById(AR.id.phone_et_3);
        name = (EditText)findViewById(AR.id.name);
        addres = (EditText)findViewById(AR.id.adress);
        postCode = (EditText)findViewById(AR.id.postcode);
        cellPhone = (EditText)findViewById(AR.id.phonenum);
        name.setOnTouchListener(this);
        addres.setOnTouchListener(this);
        postCode.setOnTouchListener(this);
        cellPhone.setOnTouchListener(this);
        phonenum[0].setOnTouchListener(this);
        phonenum[1].setOnTouchListener(this);
        phonenum[2].setOnTouchListener(this);

        provinceSp = (Spinner)findViewById(AR.id.province_sp);
        citySp = (Spinner)findViewById(AR.id.city_sp);

        if (cacheAddres != null) {
            name.setText(cacheAddres.name);
            addres.setText(cacheAddres.address);
            postCode.setText(cacheAddres.postCode);
            cellPhone.setText(cacheAddres.cellPhoneNum);
            // The landline is stored as three parts joined by "-", as MyTask.onPreExecute builds
            // it, so "010-1234-5678" fills the three boxes. Any other number of parts leaves them
            // empty. split also drops trailing empty pieces, so "010-1234-" gives only two parts.
            String[] split = cacheAddres.phoneNum.split("-");
            if (split != null && split.length == 3) {
                phonenum[0].setText(split[0]);
                phonenum[1].setText(split[1]);
                phonenum[2].setText(split[2]);
            }
        }
    }

    /**
     * 提交保存数据
     */
    private void commit() {
        // The checks run in form order, and the first failure stops the save. Text fields get an
        // inline error and focus, and the spinners get a toast.
        if (name.getEditableText().toString().trim().equals("")) {
            name.setError(getString(AR.string.please_input_name));
            name.requestFocus();
            return;
        }
        // getSelectedView is null when the spinner's adapter is empty. For example, a null
        // province gives initCitySp an empty list, so this check and the city check catch a
        // missing list as well as a blank entry.
        if (provinceSp.getSelectedView() == null
                || ((TextView)provinceSp.getSelectedView()).getText().equals("")) {
            Toast.makeText(this, AR.string.please_input_province, Toast.LENGTH_SHORT).show();
            return;
        }
        if (citySp.getSelectedView() == null || ((TextView)citySp.getSelectedView()).getText().equals("")) {
            Toast.makeText(this, AR.string.please_input_city, Toast.LENGTH_SHORT).show();
            return;
        }
        if (addres.getEditableText().toString().trim().equals("")) {
            addres.setError(getString(AR.string.please_input_addres));
            addres.requestFocus();
            return;
        }
        // Post code and landline are never checked, so they may be saved empty.
        if (cellPhone.getEditableText().toString().trim().equals("")) {
            cellPhone.setError(getString(AR.string.please_input_cellphone));
            cellPhone.requestFocus();
            return;
        }
        new MyTask().doExecutor();
    }

    /**
     * 更新城市的Spinner
     * 
     * @param provinceInfo
     *            当前省份信息
     */
    private void initCitySp(ProvinceInfo provinceInfo) {
        // Rebuilds the city list for one province and picks which city to preselect. With a null
        // province it installs an empty adapter.
        ArrayList<String> datas = new ArrayList<String>();
        int select = 0;
        if (provinceInfo != null) {
            for (int i = 0; i < provinceInfo.citys.length; i++) {
                String city = provinceInfo.citys[i];
                datas.add(city);
                String cacheProvince = "", cacheCity = "";
                if (cacheAddres != null) {
                    cacheProvince = cacheAddres.province;
                    cacheCity = cacheAddres.city;
                }
                // Matching uses contains, so a stored province "广东" and city "广州" select "广州市"
                // under "广东省". There is no break, so if several cities match, the last one wins.
                // Otherwise index 0 is kept.
                if (!cacheProvince.equals("") && !cacheCity.equals("") && provinceInfo.name.contains(cacheProvince)
                        && city.contains(cacheCity)) {
                    select = i;
                }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, datas);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySp.setAdapter(adapter);
        // Passing false sets the position without animation.
        citySp.setSelection(select, false);
    }

    /**
     * 加载省份
     */
    private void initProvinceSp() {
        ArrayList<String> provinceName = new ArrayList<String>();
        int select = 0;
        for (int i = 0; i < zoneInfo.size(); i++) {
            ProvinceInfo info = zoneInfo.get(i);
            provinceName.add(info.name);
            // Preselects the last province whose name contains the stored province. A blank stored
            // province leaves index 0.
            if (cacheAddres != null && !cacheAddres.province.equals("") && info.name.contains(cacheAddres.province)) {
                select = i;
            }
        }
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                provinceName);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provinceSp.setAdapter(provinceAdapter);
        // Registered before setSelection so that the initial selection also fills citySp through
        // onItemSelected. The position indexes zoneInfo directly because the adapter was built
        // from it in the same order.
        provinceSp.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ProvinceInfo provinceInfo = zoneInfo.get(position);
                initCitySp(provinceInfo);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        provinceSp.setSelection(select, false);
    }

    /**
     * 保存地址
     */
    private class MyTask extends MarketAsyncTask<Integer, Integer, Boolean> {
        /**
         * Filled in onPreExecute from the form, then sent by doInBackground and serialized in
         * onPostExecute, so all three steps see the same snapshot.
         */
        AddressInfo adressInfo;

        protected Boolean doInBackground(Integer... params) {
            return AddressNet.saveAddress(adressInfo);
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // On success, the saved address is stored as JSON in the default user's info, so the
            // next onCreate prefills the form from it.
            if (result) {
                Toast.makeText(AddressEditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                UserInfo info = UserStorage.getDefaultUserInfo(AddressEditActivity.this);
                if (info != null) {
                    JSONObject jsonObject = AddressInfo.toJSONObject(adressInfo);
                    info.setMAIL_ADDRES(jsonObject.toString());
                    UserStorage.saveUserInfo(AddressEditActivity.this, info);
                }
                // Result code 9890 tells the calling screen that the address was saved before this
                // screen closes.
                setResult(9890);
                finish();
            } else
                Toast.makeText(AddressEditActivity.this, AR.string.connect_erro, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            // Dismisses a dialog left by an earlier save before replacing pd, so only one dialog
            // is referenced. The new dialog is not cancelable and stays up until onPostExecute.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            pd = new ProgressDialog(AddressEditActivity.this);
            pd.setCancelable(false);
            pd.setMessage(getString(AR.string.exchanging));
            pd.show();

            // The spinner casts are valid because commit only starts the task after both spinners
            // have a non-null selected view.
            adressInfo = new AddressInfo(null);
            adressInfo.name = name.getEditableText().toString();
            adressInfo.province = ((TextView)provinceSp.getSelectedView()).getText().toString();
            adressInfo.city = ((TextView)citySp.getSelectedView()).getText().toString();
            adressInfo.address = addres.getEditableText().toString();
            adressInfo.postCode = postCode.getEditableText().toString();
            adressInfo.cellPhoneNum = cellPhone.getEditableText().toString();
            // Joins the three landline boxes with "-". Empty boxes still produce separators, for
            // example "--" when all three are blank.
            adressInfo.phoneNum = phonenum[0].getEditableText().toString() + "-"
                    + phonenum[1].getEditableText().toString() + "-" + phonenum[2].getEditableText().toString();
            // Attaches the stored record of the default user when one exists, so the request
            // carries the user's details alongside the address.
            UserInfo info = UserStorage.findUserInfoAtFiles(AddressEditActivity.this,
                    UserStorage.getDefaultUser(AddressEditActivity.this));
            if (info != null) {
                adressInfo.info = info;
            }
            super.onPreExecute();
        }

    }

    @Override
    protected boolean initData(Integer... params) {
        // A null province list means the fetch failed. Returning false makes refreshView close the
        // screen, because an address cannot be saved without spinner data.
        zoneInfo = ExchangeNet.getZoneInfo();
        if (zoneInfo == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void refreshView(boolean result, Integer... params) {
        // Only on success is the province spinner built. Its listener then builds the city
        // spinner.
        if (result) {
            initProvinceSp();
        } else {
            Toast.makeText(AddressEditActivity.this, "网络连接错误，无法获取省市信息", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Clears the error marks on the name, address and mobile fields when any registered field is
     * pressed, so a message set by commit disappears once the user starts correcting.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            name.setError(null);
            addres.setError(null);
            cellPhone.setError(null);
        }
        // Returning false leaves the touch unconsumed, so the EditText still takes focus and
        // places the cursor.
        return false;
    }
}

/*
 * Manages one printer slot: it shows the slot's port info and connection status in a list, lets
 * the user assign a paired Bluetooth device to it, and opens or closes that port through the bound
 * GpPrintService. onCreate registers the status receiver and binds the service. initView then
 * loads the saved port parameters and the connect_status flags before building the row data,
 * because the row text depends on them. mPortParam holds each slot's parameters and open state,
 * and datas holds the row maps the adapter draws. The receiver, onConnect and the device dialog
 * all write to both and then refresh the adapter.
 */
package com.evdevan.makerspace.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.gprinter.io.PortParameters;
import com.gprinter.save.PortParamDataBase;
import com.gprinter.service.GpPrintService;
import com.evdevan.makerspace.adapter.ListViewAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.util.T;
import com.evdevan.university.universityofmicro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrinterSetActivity extends BaseActivity implements ListViewAdapter.OnClickConnectLisener {

    /**
     * Index of the slot being edited or connected. It is set by a row click and by onConnect, and
     * is used to index mPortParam and datas, which hold one entry each.
     */
    private int mPrinterId = 0;
    private ListView lvOperateList;
    private List<Map<String, Object>> datas;
    private ListViewAdapter listViewAdapter;

    //定义GpService
    private GpService mGpService;

    // 定义端口参数设置对象
    private PortParameters[] mPortParam = new PortParameters[1];

    //定义Service连接对象
    private PrinterServiceConnection conn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_set);
        registerBroadcast();
        connection();
    }

    /**
     * Builds one row map per slot with the keys img, titel, status, tvInfo and btenable, which are
     * handed to ListViewAdapter. The loop runs only for index 0, although three names and images
     * are listed. The status shows the connect string while the port is closed and the cut string
     * while it is open, so mPortParam must be loaded before this runs.
     */
    private List<Map<String, Object>> getOperateItemData() {
        int[] PrinterID = {R.string.gprinter001, R.string.gprinter002, R.string.gprinter003};
        int[] PrinterImage = {R.drawable.ic_printer, R.drawable.ic_printer, R.drawable.ic_printer};

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 1; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", PrinterImage[i]);
            map.put("titel", getString(PrinterID[i]));
            if (!mPortParam[i].getPortOpenState())
                map.put("status", getString(R.string.connect));
            else
                map.put("status", getString(R.string.cut));
            map.put("tvInfo", getPortParamInfoString(mPortParam[i]));
            map.put("btenable", "enable");
            list.add(map);
        }
        return list;
    }

    /**
     * A port counts as usable only when its type is 4, the Bluetooth type, and its address is not
     * empty. Every other type returns false, and onConnect then shows the wrong-parameters toast.
     */
    private Boolean checkPortParamters(PortParameters param) {
        boolean rel = false;

        if (param.getPortType() == 4) {
            if (!param.getBluetoothAddr().equals(""))
                rel = true;
        }// bluetooth

        return rel;
    }


    /**
     * For a Bluetooth port the text is built from the port label, the bluetooth label, two spaces,
     * the address label and then the address. Any other type replaces the whole text with the
     * init_port_info string.
     */
    private String getPortParamInfoString(PortParameters Param) {
        String info = getString(R.string.port);

        if (Param.getPortType() == 4) {
            info = info + getString(R.string.bluetooth);
            info = info + "  " + getString(R.string.address);
            info = info + Param.getBluetoothAddr();
        } else {
            info = getString(R.string.init_port_info);
        }

        return info;
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("打印机设置");
        // Port parameters are loaded before the row data is built, because getOperateItemData
        // reads their open state and address.
        initPortParam();
        lvOperateList = (ListView) findViewById(R.id.lvOperateList);
        datas = getOperateItemData();
        listViewAdapter = new ListViewAdapter(this, datas, this);
        lvOperateList.setAdapter(listViewAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        lvOperateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Records which slot was clicked, so the dialog callback below edits that slot.
                mPrinterId = position;
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A missing adapter or a disabled one only gets a toast; the device list is built
                // only when Bluetooth is on.
                if (bluetoothAdapter == null) {
                    showToast("Bluetooth is not supported by the device");
                } else if (!bluetoothAdapter.isEnabled()) {
                    showToast("蓝牙没有打开");
                } else {

                    // Only already-paired devices are offered. Their names fill the dialog in the
                    // same order as the array, so which picks the matching device.
                    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                    final BluetoothDevice[] bluetoothDevices = pairedDevices.toArray(new BluetoothDevice[pairedDevices.size()]);

                    String[] temps = new String[bluetoothDevices.length];

                    for (int i = 0; i < bluetoothDevices.length; i++) {
                        temps[i] = bluetoothDevices[i].getName();
                    }
                    new AlertDialog.Builder(PrinterSetActivity.this).setItems(temps,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BluetoothDevice bluetoothDevice = bluetoothDevices[which];
                                    // 4: bluetooth
                                    mPortParam[mPrinterId].setPortType(4);
                                    mPortParam[mPrinterId].setBluetoothAddr(bluetoothDevice
                                            .getAddress());
                                    // The device name is stored in the parameters' USB device name
                                    // field.
                                    mPortParam[mPrinterId].setUsbDeviceName(bluetoothDevice
                                            .getName());

                                    // The row text is refreshed first. Then the stored row for
                                    // this slot is deleted and reinserted, so the database keeps
                                    // one entry per slot id, and initPortParam reads it back next
                                    // time.
                                    setPortParamToView(mPortParam[mPrinterId]);
                                    PortParamDataBase database = new PortParamDataBase(PrinterSetActivity.this);
                                    database.deleteDataBase(String.valueOf(mPrinterId));
                                    database.insertPortParam(mPrinterId, mPortParam[mPrinterId]);
                                }
                            }).show();
                }
            }
        });

    }


    /**
     * Rewrites only the tvInfo text of the current slot's row; the status and button state are
     * left unchanged.
     */
    void setPortParamToView(PortParameters Param) {

        Map<String, Object> map = datas.get(mPrinterId);
        String info = getPortParamInfoString(Param);
        map.put("tvInfo", info);
        datas.set(mPrinterId, map);
        listViewAdapter.notifyDataSetChanged();

    }

    private void initPortParam() {
        // Expects the connect_status extra to hold at least one flag, and flag i becomes slot i's
        // open state. The freshly built PortParameters is replaced by whatever the database query
        // returns for that slot id.
        boolean[] state = getIntent().getBooleanArrayExtra("connect_status");
        for (int i = 0; i < 1; i++) {
            PortParamDataBase database = new PortParamDataBase(this);
            mPortParam[i] = new PortParameters();
            mPortParam[i] = database
                    .queryPortParamDataBase(String.valueOf(i));
            mPortParam[i].setPortOpenState(state[i]);
        }
    }

    /**
     * Mirrors status broadcasts into the row. Code 2 (connecting) disables the button and marks
     * the port closed, 0 re-enables it and shows connect, and 5 marks the port open and shows cut.
     * Code 4 re-enables the button and shows a toast without changing the open state. Other codes
     * are ignored.
     */
    private BroadcastReceiver printerStatusBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("action.connect.status".equals(action)) {
                int type = intent.getIntExtra("connect.status", 0);
                int id = intent.getIntExtra("printer.id", 0);
                // Drops broadcasts for slot ids outside mPortParam, or those arriving before datas
                // exists; for example, a printer.id of 1 is ignored because only slot 0 is kept.
                if (id < 0 || id >= mPortParam.length || datas == null || id >= datas.size()) {
                    return;
                }
                if (type == 2) {//正在连接
                    setLinkButtonEnable("disable");
                    mPortParam[id].setPortOpenState(false);
                    Map<String, Object> map = datas.get(id);
                    map.put("status", getString(R.string.connecting));
                    datas.set(id, map);
                    listViewAdapter.notifyDataSetChanged();
                } else if (type == 0) {//无任何状态
                    setLinkButtonEnable("enable");
                    mPortParam[id].setPortOpenState(false);
                    Map<String, Object> map = datas.get(id);
                    map.put("status", getString(R.string.connect));
                    datas.set(id, map);
                    listViewAdapter.notifyDataSetChanged();
                } else if (type == 5) {//连接成功
                    setLinkButtonEnable("enable");
                    mPortParam[id].setPortOpenState(true);
                    Map<String, Object> map = datas.get(id);
                    map.put("status", getString(R.string.cut));
                    datas.set(id, map);
                    listViewAdapter.notifyDataSetChanged();
                } else if (type == 4) {//连接错误
                    setLinkButtonEnable("enable");
                    T.showShort(context, "Please use Gprinter!");
                }
            }
        }
    };

    /**
     * The receiver is registered in onCreate and unregistered in onDestroy, so status updates
     * reach the list only while this screen exists.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.connect.status");
        PrinterSetActivity.this.registerReceiver(printerStatusBroadcastReceiver,
                filter);
    }

    /**
     * mGpService stays null until onServiceConnected runs, so onConnect returns without doing
     * anything if tapped before then.
     */
    private void connection() {
        //绑定Service
        conn = new PrinterServiceConnection();
        Intent intent = new Intent(this, GpPrintService.class);
        bindService(intent, conn, BIND_AUTO_CREATE); // bindService
    }

    class PrinterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGpService = GpService.Stub.asInterface(service);
        }
    }

    /**
     * Both the binding and the receiver are released here; conn is set in onCreate, so it is
     * always unbound once onCreate has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conn != null) {
            unbindService(conn);
        }
        if (printerStatusBroadcastReceiver != null) {
            // 取消监听各种事件
            unregisterReceiver(printerStatusBroadcastReceiver);
        }
    }

    /**
     * Writes the same btenable value into every row and refreshes once. It locks the button while
     * a connect or disconnect is in progress.
     */
    void setLinkButtonEnable(String enableState) {
        for (int i = 0; i < 1; i++) {
            Map<String, Object> map = datas.get(i);
            map.put("btenable", enableState);
            datas.set(i, map);
        }
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the slot: a closed port is validated and opened, and an open port is closed. The
     * connecting and connected states are shown by the broadcast receiver rather than here, except
     * when the service reports that the device is already open.
     */
    @Override
    public void onConnect(int printerId) {
        mPrinterId = printerId;

        if (!mPortParam[mPrinterId].getPortOpenState()) {
            if (checkPortParamters(mPortParam[printerId])) {
                if (mGpService == null) {
                    return;
                }
                int rel = 0;
                try {
                    // The slot's port is closed first, then opened with the slot id, the port
                    // type, the Bluetooth address and 0.
                    mGpService.closePort(mPrinterId);
                    rel = mGpService.openPort(mPrinterId, mPortParam[mPrinterId].getPortType(), mPortParam[mPrinterId].getBluetoothAddr(), 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The returned int is used as an ordinal into ERROR_CODE; if the remote call
                // throws, rel stays 0 and is looked up the same way. SUCCESS needs no action here,
                // because the receiver updates the row.
                GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
                if (r != GpCom.ERROR_CODE.SUCCESS) {
                    // An already-open device is treated as connected: the open state is set and
                    // the row shows cut. Any other error code is shown as text.
                    if (r == GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN) {
                        mPortParam[mPrinterId].setPortOpenState(true);
                        Map<String, Object> map = datas.get(mPrinterId);
                        map.put("status", getString(R.string.cut));
                        datas.set(mPrinterId, map);
                        listViewAdapter.notifyDataSetChanged();
                    } else {
                        T.showShort(this, GpCom.getErrorText(r));
                    }
                }
            } else {
                T.showShort(this, getString(R.string.port_parameters_wrong));
            }
        } else {
            if (mGpService == null) {
                return;
            }
            // Closing disables the button and shows the cutting text; the row stays that way until
            // a status broadcast resets it.
            setLinkButtonEnable("disable");
            Map<String, Object> map = datas.get(mPrinterId);
            map.put("status", getString(R.string.cutting));
            datas.set(mPrinterId, map);
            listViewAdapter.notifyDataSetChanged();
            try {
                mGpService.closePort(mPrinterId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}

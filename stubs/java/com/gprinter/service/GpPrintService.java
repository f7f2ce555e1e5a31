package com.gprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.gprinter.io.PortParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain device stand-in for the Gprinter print service. No Bluetooth link is made: openPort
 * records the port as connected and broadcasts "action.connect.status" (2 connecting, then
 * 5 connected; closePort broadcasts 0), and the ESC/POS data sent to an open port is kept, so
 * {@link #getLastPrintData()} gives the last print job's bytes. The open ports belong to the service instance (one per process,
 * shared by every bound client), so they close when the service goes away.
 */
public class GpPrintService extends Service {
    public static final String ACTION_CONNECT_STATUS = "action.connect.status";
    public static final String ACTION_DEVICE_REAL_STATUS = "device.real.status";

    private final Map<Integer, String> openPorts = new HashMap<>();
    private static byte[] lastPrintData;

    public static synchronized byte[] getLastPrintData() {
        return lastPrintData;
    }

    private static synchronized void setLastPrintData(byte[] data) {
        lastPrintData = data;
    }

    private final GpService.Stub binder = new GpService.Stub() {
        @Override
        public int openPort(int printerId, int portType, String address, int port) {
            synchronized (openPorts) {
                if (openPorts.containsKey(printerId)) {
                    return GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN.ordinal();
                }
                if (portType != PortParameters.BLUETOOTH || !BluetoothAdapter.checkBluetoothAddress(address)) {
                    return GpCom.ERROR_CODE.INVALID_DEVICE_PARAMETERS.ordinal();
                }
                openPorts.put(printerId, address);
            }
            sendConnectStatus(printerId, 2);
            sendConnectStatus(printerId, 5);
            return GpCom.ERROR_CODE.SUCCESS.ordinal();
        }

        @Override
        public void closePort(int printerId) {
            synchronized (openPorts) {
                if (openPorts.remove(printerId) == null) {
                    return;
                }
            }
            sendConnectStatus(printerId, 0);
        }

        @Override
        public int getPrinterConnectStatus(int printerId) {
            synchronized (openPorts) {
                return openPorts.containsKey(printerId) ? 3 : 0;
            }
        }

        @Override
        public int sendEscCommand(int printerId, String base64Command) {
            if (getPrinterConnectStatus(printerId) != 3) {
                return GpCom.ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
            }
            setLastPrintData(Base64.decode(base64Command, Base64.DEFAULT));
            return GpCom.ERROR_CODE.SUCCESS.ordinal();
        }

        @Override
        public int queryPrinterStatus(int printerId, int timeout, int requestCode) {
            if (getPrinterConnectStatus(printerId) != 3) {
                return GpCom.ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
            }
            Intent intent = new Intent(ACTION_DEVICE_REAL_STATUS);
            intent.putExtra("action.printer.request_code", requestCode);
            intent.putExtra("action.printer.real.status", 0);
            sendBroadcast(intent);
            return GpCom.ERROR_CODE.SUCCESS.ordinal();
        }
    };

    private void sendConnectStatus(int printerId, int status) {
        Intent intent = new Intent(ACTION_CONNECT_STATUS);
        intent.putExtra("connect.status", status);
        intent.putExtra("printer.id", printerId);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

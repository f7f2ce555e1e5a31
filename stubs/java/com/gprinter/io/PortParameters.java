package com.gprinter.io;

/** Stand-in for the Gprinter port settings. Port type 4 is Bluetooth. */
public class PortParameters {
    public static final int BLUETOOTH = 4;

    private boolean portOpenState;
    private int portType;
    private String bluetoothAddr = "";
    private String usbDeviceName = "";

    public boolean getPortOpenState() {
        return portOpenState;
    }

    public void setPortOpenState(boolean portOpenState) {
        this.portOpenState = portOpenState;
    }

    public int getPortType() {
        return portType;
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public String getBluetoothAddr() {
        return bluetoothAddr;
    }

    public void setBluetoothAddr(String bluetoothAddr) {
        this.bluetoothAddr = bluetoothAddr == null ? "" : bluetoothAddr;
    }

    public String getUsbDeviceName() {
        return usbDeviceName;
    }

    public void setUsbDeviceName(String usbDeviceName) {
        this.usbDeviceName = usbDeviceName == null ? "" : usbDeviceName;
    }
}

package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Gprinter print service interface. Methods that answer an int answer the
 * ordinal of a {@link com.gprinter.command.GpCom.ERROR_CODE}, except getPrinterConnectStatus
 * (0 not connected, 3 connected).
 */
public interface GpService extends IInterface {

    int openPort(int printerId, int portType, String address, int port) throws RemoteException;

    void closePort(int printerId) throws RemoteException;

    int getPrinterConnectStatus(int printerId) throws RemoteException;

    /** Sends ESC/POS bytes, given Base64-encoded. */
    int sendEscCommand(int printerId, String base64Command) throws RemoteException;

    /** Broadcasts "device.real.status" with the request code and the printer status bits. */
    int queryPrinterStatus(int printerId, int timeout, int requestCode) throws RemoteException;

    /** In-process binder of the service; {@link #asInterface} hands it back to the bound client. */
    abstract class Stub extends Binder implements GpService {
        private static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GpService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (GpService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Manages one Bluetooth printer connection through static state. bukaBT looks for a bonded device
 * whose name equals namaPrinter and opens it. When none matches, it offers a dialog of bonded
 * device names and saves the chosen one as the "printer" setting before opening it. openBT creates
 * an RFCOMM socket, connects, takes its streams and starts a background reader; kirimDataPrint
 * writes one line and tutupBT stops the reader and closes streams and socket. con and act must be
 * set before bukaBT, since toasts, the dialog and the enable request use them. printerOn is set
 * when a device is chosen and cleared whenever an open or write fails.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class setprint {

    private static BluetoothAdapter mBluetoothAdapter;
    private static BluetoothSocket mmSocket;
    private static BluetoothDevice mmDevice;
    private static OutputStream mmOutputStream;
    private static InputStream mmInputStream;
    private static Thread workerThread;
    private static byte[] readBuffer;
    private static int readBufferPosition;
    private static int counter;
    private static volatile boolean stopWorker;
    public static String namaPrinter = "";
    public static Boolean printerOn = false;

    public static Activity act;
    public static Context con;

    public static void bukaBT() {
        // The enable request uses request code 0, and bukaBT goes on to read bonded devices
        // without waiting for the user's answer.
        int REQUEST_ENABLE_BT = 0;
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(con, "bluetooth adapter Tidak Tersedia", Toast.LENGTH_LONG).show();
            }
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                act.startActivityForResult(enableBluetooth, REQUEST_ENABLE_BT);
            }

            // ble gathers bonded device names in iteration order; the loop breaks at the first
            // name equal to namaPrinter and opens that device.
            final List<String> ble = new ArrayList<String>();
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    ble.add(device.getName());
                    if (device.getName().equals(namaPrinter)) {
                        printerOn = true;
                        mmDevice = device;
                        openBT();
                        break;
                    }
                }
            }

            // The chooser appears only when printerOn is still false and at least one device is
            // bonded, so a printerOn left true by an earlier call skips it.
            if(!printerOn && ble.size() > 0) {
                final CharSequence[] items = ble.toArray(new CharSequence[ble.size()]);
                AlertDialog.Builder b = new AlertDialog.Builder(con);
                b.setTitle("Pilih printer").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nm = items[which].toString();
                        try {
                            // The bonded set is read again at tap time and matched by name. The
                            // choice is saved with insertSetting("printer", nm) and copied into
                            // namaPrinter, so a later bukaBT in this process connects without
                            // asking.
                            Set<BluetoothDevice>pairedDevices = mBluetoothAdapter.getBondedDevices();
                            if (pairedDevices.size() > 0) {
                                for (BluetoothDevice device : pairedDevices) {
                                    if (device.getName().equals(nm)) {
                                        DatabaseHandler db = new DatabaseHandler(con);
                                        db.insertSetting("printer",nm);
                                        db.close();
                                        namaPrinter = nm;
                                        printerOn = true;
                                        mmDevice = device;
                                        openBT();
                                        break;
                                    }
                                }
                            }

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            printerOn = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            printerOn = false;
                        }
                    }
                });
                b.show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            printerOn = false;
        } catch (Exception e) {
            e.printStackTrace();
            printerOn = false;
        }


    }

    /**
     * Any failure while creating, connecting or reading the streams is caught here and only clears
     * printerOn; it does not reach the caller.
     */
    private static void openBT() throws IOException {
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            BluetoothSocket lama = mmSocket;
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            // the socket of an earlier open, left open or failed, is closed when the device hands back a new one
            if (lama != null && lama != mmSocket) lama.close();
            // connect blocks the calling thread until the link is made or fails.
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();
            beginListenForData();
            Toast.makeText(con, "Printer bluetooth on", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            e.printStackTrace();
            printerOn = false;
        } catch (Exception e) {
            e.printStackTrace();
            printerOn = false;
        }
    }

    /**
     * Starts a reader thread that polls available() until stopWorker is set or the thread is
     * interrupted. Bytes are collected in the 1024-byte readBuffer until a newline, which closes
     * the line. The Handler is created on the calling thread, which therefore needs a Looper.
     */
    private static void beginListenForData() {
        try {
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character

            // stopWorker is cleared here, so a reader can run again after tutupBT has set it.
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {

                                    byte b = packetBytes[i];
                                    // For incoming bytes 'O', 'K', 10, readBufferPosition reaches
                                    // 2, the 2 bytes are copied and decoded as "OK", and the
                                    // position returns to 0 for the next line.
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            // An IOException, such as a read after the streams are closed, ends
                            // the loop by setting stopWorker.
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        } catch (NullPointerException e) {
            e.printStackTrace();
            printerOn = false;
        } catch (Exception e) {
            e.printStackTrace();
            printerOn = false;
        }
    }

    public static void kirimDataPrint(String msg) throws IOException {
        try {
            // A newline ends each message, and getBytes encodes it with the platform default
            // charset.
            msg += "\n";
            mmOutputStream.write(msg.getBytes());
            Toast.makeText(con, "Print data", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            e.printStackTrace();
            printerOn = false;
        } catch (Exception e) {
            e.printStackTrace();
            printerOn = false;
            throw e;
        }
    }

    public static void tutupBT() throws IOException {
        try {
            // stopWorker is set before the streams close, so the reader loop ends instead of
            // polling closed streams.
            stopWorker = true;
            printerOn = false;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
            Toast.makeText(con, "Printer ditutup", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

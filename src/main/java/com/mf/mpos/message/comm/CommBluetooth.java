/*
 * Bluetooth transport for IComm. connect resolves the "mac" entry parsed from the connect string,
 * turning a device name into an address through bonded devices or a discovery scan, opens a socket
 * and starts a ConnectedThread that copies every incoming byte into a queue. send writes straight
 * to the socket's output stream, while available, recv and clear work on that queue rather than on
 * the stream. A broadcast receiver, registered on the main thread by init and removed by destory,
 * feeds discovery results into the shared name map and flags ACL disconnects of the current
 * device, which isConnected reads. The stick timestamp makes a reconnect soon after a disconnect
 * or failed connect wait first.
 */
package com.mf.mpos.message.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.ModelConnectInfo;
import com.mf.mpos.util.Misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommBluetooth implements IComm {
    private final String TAG = "CommBlue";
    private BluetoothDevice mCurrentDevice = null;
    private BluetoothSocket mSocket = null;
    Context mActivity;
    /**
     * Time in milliseconds of the last disconnect of an open socket or failed socket connect; it
     * stays 0 until then, so the first connect sees a large difference and never waits.
     */
    private long stick = 0;

    /**
     * Maps device name to address. BluetoothReceiver fills it on ACTION_FOUND on the main thread,
     * and the polling loop in bluenametoblueMac reads it on the caller's thread, hence the
     * synchronized wrapper. A later find with the same name replaces the earlier address.
     */
    private Map<String, String> bluenames = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Bonded devices are checked first by exact name. If none matches, a discovery is started and
     * the map is polled every 100 ms up to 100 times, about 10 seconds, stopping early when
     * MessageComm.iscancel becomes true. Returns null when no device of that name was seen.
     */
    private String bluenametoblueMac(String bluename) {
        Log.d(TAG, "bluenametoblueMac");
        int maxCount = 100;

        // 获取绑定的设备
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() only starts turning the adapter on and returns at once; it does not wait for
        // the adapter to be ready.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }

        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            if (bluename.equals(device.getName())) {
                return device.getAddress();
            }
        }

        //没有找到，去搜索一下
        mBluetoothAdapter.startDiscovery();

        // Drops names kept from earlier scans so that only devices reported during this wait can
        // match.
        bluenames.clear();
        while (maxCount > 0 && MessageComm.iscancel == false) {
            try {
                if (bluenames.containsKey(bluename)) {
                    mBluetoothAdapter.cancelDiscovery();
                    return bluenames.get(bluename);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            maxCount--;

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Reached on timeout or cancel; discovery is stopped here, as connect also does before
        // opening a socket.
        mBluetoothAdapter.cancelDiscovery();

        Log.v(TAG, ("blueName to blueMac " + bluename));
        return null;
    }

    /**
     * A 17-character string with colons at positions 2, 5, 8 and 11, such as 00:11:22:33:44:55, is
     * taken as an address and returned unchanged. Only the colon positions are checked, not the
     * hex digits. Anything else is treated as a device name and resolved through
     * bluenametoblueMac, so the result may be null.
     */
    String checkMac(String address) {
        boolean isMac = false;
        if (address.length() == 17) {
            if (address.charAt(2) == ':' && address.charAt(5) == ':' && address.charAt(8) == ':' && address.charAt(11) == ':') {
                isMac = true;
            }
        }

        if (isMac == false) {
            String blueName = address;
            address = bluenametoblueMac(address);

            if (address == null) {
                Log.w(TAG, ("bluename not found " + blueName));
            }
        }

        return address;

    }

    /**
     * If the last failure or disconnect was under 2 seconds ago, connect sleeps a full 2000 ms
     * rather than the remainder. For example, a stick 1000 ms back gives now = 1000 and still a
     * 2000 ms sleep. It then closes any open socket, cancels discovery, resolves the mac entry and
     * opens a new socket. It returns false when the name cannot be resolved, getRemoteDevice
     * rejects the address or no socket is opened.
     */
    @Override
    public boolean connect(String addr) {

        Log.d(TAG, "connect:" + addr);
        long now = System.currentTimeMillis();
        now = now - stick;
        if(now<2000&&now>0){
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        disconnect();


        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (!bluetooth.isEnabled()) {
            bluetooth.enable();
        }

        // 关闭搜索，减少对连接的影响
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.cancelDiscovery();

        Map<String, String> param = ModelConnectInfo.connectparse(addr);

         // Cleared before resolving, so after a failed lookup the receiver has no earlier device
         // to match plug-in or plug-out events against.
         mCurrentDevice = null;

        try {
            String mac = param.get("mac");
            mac = checkMac(mac);
            if(mac==null){
                return false;
            }
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which the
            // catch turns into a false result.
            mCurrentDevice = bluetooth.getRemoteDevice(mac);
        } catch (Exception err) {
            err.printStackTrace();
            return false;

        }

        //先取消发现，不然影响连接
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        return this.connectsocket();
    }

    /**
     * Opens the socket through BluetoothManagerBase; both a thrown exception and a null result
     * count as failure. On success it clears the disconnect flag, stops any previous reader and
     * starts a new ConnectedThread on this socket. On failure mSocket stays null and stick is set,
     * so the next connect waits.
     */
    boolean connectsocket() {

        try {
            Log.d(TAG, "connectBluetoothDevice");
            mSocket = BluetoothManagerBase.connectBluetoothDevice(mCurrentDevice);
        }
        catch(Exception e){
            Log.d(TAG, "connectBluetoothDevice exception");
            e.printStackTrace();
            mSocket=null;
        }
        if (mSocket != null) {
            Log.d(TAG, "socket !=null");
            // Reset before the reader starts so isConnected reports true. The receiver or the
            // reader sets it again when the link drops.
            isACL_DISCONNECTED = false;
            // The old reader is stopped before the new one starts because both share the outer
            // isrecv flag, which the new reader's start sets back to true.
            if (thrrecv != null) {
                thrrecv.stop();
                thrrecv = null;
            }

            thrrecv = new ConnectedThread(mSocket);
            thrrecv.start();

            Log.d(TAG, "ConnectedThread true");

            return true;
        }
        stick=System.currentTimeMillis();
        return false;
    }

    /**
     * Closes the input and output streams and then the socket; closing the socket makes a blocked
     * read throw IOException, so the reader leaves its loop and stop can see status 1. Does
     * nothing when no socket is open, and stick is updated only when one was.
     */
    @Override
    public void disconnect() {
        if (mSocket != null) {
            try {
                InputStream mmInStream = null;
                OutputStream mmOutStream = null;
                mmInStream = mSocket.getInputStream();
                mmOutStream = mSocket.getOutputStream();

                if (mmInStream != null) {
                    mmInStream.close();
                    Log.w(TAG, "[disconnectSocket] Close the input stream");
                }

                if (mmOutStream != null) {
                    mmOutStream.close();
                    Log.w(TAG, "[disconnectSocket] Close the output stream");
                }




                if (mSocket != null) {
                    mSocket.close();
                    Log.w(TAG, "[disconnectSocket] Close bluetooth socket "
                            + mSocket.toString() + " ; device name is "
                            + mSocket.getRemoteDevice().getName());
                }
                // Cleared before stopping the reader, so isConnected already returns false during
                // stop's wait.
                mSocket = null;

                if (thrrecv != null) {
                    thrrecv.stop();
                    thrrecv = null;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
            stick=System.currentTimeMillis();

        }
    }

    /**
     * Writes the whole range in one call on the caller's thread. Returns len on success and 0 when
     * the write throws IOException, never a partial count.
     */
    @Override
    public int send(byte[] b, int off, int len) {
        Log.w(TAG, "send data len="+len);

        try {

            OutputStream mmOutStream;
            mmOutStream = mSocket.getOutputStream();



            mmOutStream.write(b,off,len);
        }
        catch (IOException ee) {
            Log.w(TAG,ee.getMessage());
            return 0;
        }


        return len;

    }


    /**
     * Counts bytes already moved into the reader's queue, not bytes still waiting in the socket
     * stream.
     */
    @Override
    public int available() {
        return thrrecv.available();
    }


    /**
     * Does not block: copies at most len queued bytes into b starting at off and returns how many
     * it copied, 0 when the queue is empty.
     */
    public int recv(byte[] b, int off, int len) {
        return thrrecv.read(b, off, len);
    }

    /**
     * Handles two broadcasts. ACTION_FOUND records each found device's name and address for
     * bluenametoblueMac, reports a plug-in when it is the current device, and passes devices whose
     * name starts with MP- to Controler.searchDev. ACTION_ACL_DISCONNECTED for the current device
     * sets isACL_DISCONNECTED and reports a plug-out. Any exception in either branch is caught and
     * ignored.
     */
    class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    Log.v(TAG,("### BT BluetoothDevice.ACTION_FOUND ##"));
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {

                        Log.v(TAG,("Name : " + device.getName() + " Address: " + device.getAddress()));
                        bluenames.put(device.getName(), device.getAddress());
                        {
                            String address = "";
                            if(mCurrentDevice!=null){
                                address = mCurrentDevice.getAddress();
                            }
                            if (device.getAddress().equals(address)) {
                                bfinddevice = true;
                                Controler.listener.device_Plugin(device.getAddress());
                            }
                        }
                        if(Controler.searchDev!=null&&device.getName() != null&&device.getName().startsWith("MP-")) {
                            Controler.searchDev.onSearchDev(device);
                        }
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String address = "";
                    if(mCurrentDevice!=null){
                        address = mCurrentDevice.getAddress();
                    }
                    if (device.getAddress().equals(address)) {
                        isACL_DISCONNECTED = true;
                        Controler.listener.device_Plugout(device.getAddress());
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * The registered receiver, or null when none is registered. Registering and unregistering both
     * run on the main thread through posts from init and destory.
     */
    BluetoothReceiver br;

    /**
     * Unregisters and drops the receiver. Failures, such as a receiver that is no longer
     * registered, are only logged.
     */
    void unregisterReceiver(){
        Log.w(TAG,"unregisterReceiver: ");
        if(br!=null) {
            try {
                mActivity.unregisterReceiver(br);
            } catch (Exception e) {
                Log.w(TAG,e.getMessage());
            }
        }

        br=null;
    }
    /**
     * Registers a new receiver for ACL disconnects and discovery results only; a failure is
     * logged.
     */
    void registerReceiver(){
        try {
            Log.w(TAG,"registerReceiver: ");
            br = new BluetoothReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);

            mActivity.registerReceiver(br, filter);

        }catch (Exception e){
            Log.w(TAG,e.getMessage());
        }
    }


    /**
     * Stores the context and posts a re-registration to the main thread. Unregistering first means
     * repeated init calls leave only one receiver registered. Registration happens after init
     * returns, once the post runs, so broadcasts sent before then are not seen.
     */
    @Override
    public void init(Context activity) {
        Log.w(TAG,"init CommBluetooth ");
        mActivity = activity;

        try {
            Log.w(TAG,"init CommBluetooth"+mActivity.toString());
            Handler mainHandler = new Handler(mActivity.getMainLooper());
            mainHandler.post(new Runnable(){
                @Override
                public void run() {
                    // 在主线程中重新注册广播接收器
                    unregisterReceiver();
                    registerReceiver();


                }
            } );
        }catch (Exception e){

            Log.w(TAG,"init: "+e.getMessage());
        }
    }

    /**
     * Only unregisters the receiver, asynchronously on the main thread; it does not close the
     * socket, which disconnect handles.
     */
    @Override
    public void destory() {
        if (null != mActivity) {
            try {
                Handler mainHandler = new Handler(mActivity.getMainLooper());
                mainHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        unregisterReceiver();

                    }
                } );
            }catch (Exception e){
                Log.w(TAG,"destory: "+e.getMessage());
            }

        }
    }

    /**
     * True only while a socket is open and neither the receiver nor the reader has flagged the
     * link as lost.
     */
    public boolean isConnected() {
        return mSocket != null && isACL_DISCONNECTED == false;
    }


    /**
     * Drops queued bytes that have not been read yet; any exception is ignored.
     */
    @Override
    public void clear() {
        try {
            if(thrrecv!=null)
                thrrecv.clear();
        }
        catch (Exception e){

        }
    }


    /**
     * Starts true so isConnected is false before the first connect. connectsocket sets it to
     * false; an ACL disconnect of the current device or a failed read sets it to true.
     */
    boolean isACL_DISCONNECTED = true;
    boolean bfinddevice = false;
    /**
     * Run flag shared by every ConnectedThread of this instance: start sets it, stop clears it,
     * and the loop in run checks it before each read.
     */
    volatile boolean isrecv;

    /**
     * Looks up cancelBondProcess on the given class by name and invokes it on device through
     * reflection, returning its Boolean result. Any reflection failure is thrown to the caller.
     */
    public static boolean cancelBondProcess(Class cl, BluetoothDevice device) throws Exception {

        Method createBondMethod = cl.getMethod("cancelBondProcess");
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        return returnValue.booleanValue();

    }

    /**
     * Polls the bond state of mac once a second for at most 30 rounds, about 30 seconds, or until
     * MessageComm.iscancel is true. The first BOND_NONE posts a createBond call to the main
     * thread. A BOND_NONE seen after that request, or after BOND_BONDING, means pairing ended
     * without a bond and returns false. BOND_BONDED returns true, after a 3-second sleep if
     * pairing started during this call. mActivity must be set by init for the request to be
     * posted.
     */
    boolean createBond(String mac) {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) return false;
        mBluetoothAdapter.cancelDiscovery();
        int bond_nonecount = 30;
        // 已发起或正在进行配对
        boolean bbreak = false;
        boolean isBond = false;
        while (!isBond && bond_nonecount > 0 && MessageComm.iscancel == false) {
            try {
                BluetoothDevice btDev = mBluetoothAdapter.getRemoteDevice(mac);
                int status = btDev.getBondState();
                Log.d(TAG, "getBondState:" + status);
                if (status == BluetoothDevice.BOND_NONE) {
                    Log.v(TAG, ("BluetoothDevice.BOND_NONE " + mac));
                    if (bbreak) return false;
                    bbreak = true;
                    Handler mainHandler = new Handler(mActivity.getMainLooper());
                    mainHandler.post(new createBondMethod(btDev));
                } else if (status == BluetoothDevice.BOND_BONDED) {
                    Log.d(TAG, ("BluetoothDevice.BOND_BONDED " + mac));

                    if (bbreak) {
                        Log.v(TAG, ("BluetoothDevice.BOND_BONDED Sleep"));
                        Misc.Sleep(3000);
                    }
                    isBond = true;
                    break;
                } else if (status == BluetoothDevice.BOND_BONDING) {
                    Log.d(TAG, ("BluetoothDevice.BOND_BONDING " + mac));
                    bbreak = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            bond_nonecount--;
            if (!isBond) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Log.d(TAG, "createBond bond_nonecount:" + bond_nonecount);

        }
        Log.d(TAG, "createBond isBond:" + isBond);
        return isBond;
    }

    /**
     * Runnable posted to the main thread that calls BluetoothDevice.createBond through reflection.
     * Its result is ignored and failures are only printed; createBond learns the outcome by
     * polling the bond state.
     */
    class createBondMethod implements Runnable {
        public BluetoothDevice btDev;

        public createBondMethod(BluetoothDevice btDev) {
            this.btDev = btDev;

        }

        @Override
        public void run() {
            try {
                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                createBondMethod.invoke(btDev);

                Log.w(TAG, "createBond  \tcreateBondMethod.invoke(btDev); ");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Reader for one socket. Its own Thread runs run, which blocks in read on the socket's input
     * stream and appends each received byte to queueData until isrecv is false or a read fails.
     * read, available and clear serve the caller's thread from that concurrent queue, so no lock
     * is needed between the reader and the caller.
     */
    public class ConnectedThread implements Runnable {
        /**
         * 0 while run is active and 1 once it has left its loop; stop polls this value.
         */
        volatile int status = 0;

        protected BluetoothSocket mmSocket;
        private InputStream mmInStream;

        private Thread thread = null;
        ConcurrentLinkedQueue<Byte> queueData = new ConcurrentLinkedQueue<Byte>();

        public void start() {
            isrecv = true;
            thread.start();
        }


        /**
         * Clears isrecv and waits up to 100 times 100 ms, about 10 seconds, for status to become
         * 1. It does not interrupt the thread, so a read that stays blocked lasts the whole wait
         * unless the socket is closed.
         */
        public void stop() {
            isrecv = false;


            int count = 100;
            while (status != 1 && count > 0) {
                Misc.Sleep(100);
                Log.w(TAG, "ConnectedThread stop wait status " + status);
                count--;
            }

        }

        /**
         * Private, so only the enclosing class creates readers. The thread is named after the
         * remote device's string form, and mmInStream stays null if getInputStream throws.
         */
        private ConnectedThread(BluetoothSocket socket) {
            thread = new Thread(this, socket.getRemoteDevice().toString());
            mmSocket = socket;

            InputStream tmpIn = null;

            try {
                tmpIn = socket.getInputStream();
                Log.i(TAG, "[ConnectedThread] Constructure: Set up bluetooth socket i/o stream");

            } catch (IOException e) {
                Log.e(TAG, "[ConnectedThread] temp sockets not created", e);
            }

            mmInStream = tmpIn;
        }

        @Override
        public void run() {
            Log.d(TAG, "BEGIN ConnectedThread" + this);
            // Up to 4 KB per read; a single read may return fewer bytes.
            byte[] buffer = new byte[4 * 1024];
            int bytes;
            status = 0;
            clear();

            while (isrecv) {
                try {

                    Log.i(TAG, "read start");
                    Log.i(TAG, "mmInStream.read queueData.size(): " + String.valueOf(queueData.size()));
                    // Blocks until data arrives. An IOException here, for example after the socket
                    // is closed, marks the link as lost and ends the loop.
                    bytes = mmInStream.read(buffer, 0, buffer.length);
                    Log.i(TAG, "[ConnectedThread] mmInStream.read: " + bytes);

                    if (bytes > 0) {

                        for (int i = 0; i < bytes; i++) {
                            // Each byte is boxed and queued on its own, so recv can drain any
                            // count regardless of how reads were split.
                            queueData.add(buffer[i]);
                        }
                        Log.i(TAG, "[ConnectedThread] queueData.add " + "bytes: " + bytes);
                    }
                    Log.i(TAG, "[ConnectedThread] read " + "bytes: " + bytes);
                } catch (IOException e) {
                    Log.w(TAG, "[ConnectedThread] connection lost", e);
                    Log.w(TAG, "[ConnectedThread] disconnect the socket");
                    isACL_DISCONNECTED = true;
                    break;
                }
            }

            // Tells stop that the loop has ended.
            status = 1;
        }

        /**
         * Polls up to len bytes into b starting at off. For example, with 3 bytes queued and len
         * 10 it copies 3 and returns 3.
         */
        public int read(byte[] b, int off, int len) {
            int i = 0;
            for (i = 0; i < len; ) {
                if (queueData.isEmpty()) {
                    break;
                }
                b[i + off] = queueData.poll();
                i++;
            }
            return i;
        }

        public int available() {
            return queueData.size();
        }

        public void clear() {
            queueData.clear();
        }

    }

    ConnectedThread thrrecv = null;

}

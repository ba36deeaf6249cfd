/*
 * Listens for UDP datagrams on port 9300 on a background thread and acknowledges each one that
 * carries a nonzero ack number. It reassembles payloads that span several packets into containers,
 * then pulls out the printer name, ink levels, alert strings and version strings and hands them to
 * registered callbacks. getInstance returns a shared instance whose constructor binds the socket;
 * setCallback registers listeners, receiveNPAStart launches the loop, and receiveStop ends it,
 * clears the listeners and closes the socket. Each datagram is decoded by NpaData and passed to
 * receiveDataAnalyze, which keeps partial-container state in fields between calls, so a sequence
 * must arrive in order, starting with its seq-0 packet.
 */
package com.obletix.eprint.sprint.network;

import com.obletix.eprint.sprint.common.LogPrintF;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;

public class NpaReceiveCommand {

    String TAG = "NPA Receive";

    /**
     * Each datagram is read into a buffer of this size; DatagramSocket.receive discards the bytes
     * of a longer datagram that do not fit.
     */
    static final int buffMaxSize = 128;
    /**
     * Filled lazily by getInstance; the constructor stays public, so other instances can also be
     * created, and each tries to bind the same port.
     */
    static NpaReceiveCommand npaReceive = null;

    // Callback function Type //
    public static final int CALLBACKTYPE_ERROR = 1;
    public static final int CALLBACKTYPE_PRINTERNAME = 2;
    public static final int CALLBACKTYPE_INK_LEVEL = 3;
    public static final int CALLBACKTYPE_VERSIONSTR = 4;

    /**
     * Argument use by type: ERROR passes one alert string in str1; PRINTERNAME passes {printer
     * name, sender IP} in str1; INK_LEVEL passes {black, color} levels in cData and matching
     * presence flags in cType; VERSIONSTR passes {revision, product name} in str1. Arrays not used
     * by a type are null.
     */
    public interface callback {
        void onCallback(int type, String[] str1, int[] cData, boolean[] cType);
    }

    /**
     * Listeners are added, removed, cleared and iterated only while synchronized on this list, so
     * delivery on the receive thread does not overlap registration.
     */
    ArrayList<callback> recCallback = null;

    /**
     * Overwritten with the sender's host text on every received datagram, so it tracks the most
     * recent sender rather than only the value given to setIpAddress.
     */
    String ipAddress = null;
    SocketAddress readAddress;
    int port = 9300;

    DatagramSocket readSocket = null;
    /**
     * Checked only between receives; a receive that is blocked is ended by receiveStop closing the
     * socket, which makes receive throw and the loop exit.
     */
    boolean recLoop = true;

    Thread npaRecieve = null;
    NpaData npaData = null;
    NpaSendCommand sendCommand = null;

    ArrayList<String> alertString = new ArrayList<>();
    ArrayList<Byte> receiveByteData = new ArrayList<>();
    int npaID = 0;

    RDCContainer rdcContainerData = null;
    ArrayList<Byte> recAllData = null;
    ParseString parseStrings = null;


    /**
     * Completed alert containers of the current 0xF0 sequence, compared with containerNum to
     * decide when to parse.
     */
    ArrayList<ContainerData> readContainer = null;

    /**
     * Alert container being filled across 0xF0 packets; null until a seq-0 0xF0/0x73 packet
     * arrives.
     */
    ContainerData extAlertContainer = null;
    /**
     * Device-characteristics container being filled across 0xE0 packets; created by a seq-0
     * 0xE0/0x21 packet.
     */
    ContainerData devCharContainer = null;

    VersionStrData versionStrContainer = null;

    /**
     * Set to 1 only by the 0xE0/0x21 branch and read only when 0xF0 continuations finish a
     * container; with 0 or 1 the first finished container is parsed at once.
     */
    int containerNum = 0;

    /**
     * Version segment currently being filled: 0 is the leading data, 1 the product name, 2 the
     * revision and 3 the serial number.
     */
    int readSeq = 0;

    public static NpaReceiveCommand getInstance(){
        if(npaReceive == null){
            npaReceive = new NpaReceiveCommand();
        }
        return npaReceive;
    }

    /**
     * Binds the fixed port here; if binding fails the exception is printed, readSocket stays null
     * and receiveUDP tries to bind again.
     */
    public NpaReceiveCommand(){
        npaID = 0;
        sendCommand = new NpaSendCommand();

        recCallback = new ArrayList<>();

        try {
            readSocket = new DatagramSocket(port);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public int getNPAID(){ return npaID; }

    public void countNPAID(){ npaID++; }

    public void setIpAddress(String ip){
        ipAddress = ip;
        sendCommand.setIpAddress(ip);
    }

    public DatagramSocket getReadSocket(){
        return readSocket != null ? readSocket : null;
    }

    /**
     * Resets recLoop before starting, so a new loop can run after receiveStop; each call creates a
     * new thread running receiveUDP.
     */
    public void receiveNPAStart(){
        recLoop = true;
        npaRecieve = new Thread(){
            public void run(){
                receiveUDP();
            }
        };
        npaRecieve.start();

    }

    /**
     * Closing the socket unblocks a pending receive with an IOException, which ends receiveUDP;
     * listeners must be registered again after a restart.
     */
    public void receiveStop(){
        recLoop = false;
        npaRecieve = null;
        synchronized (recCallback) { recCallback.clear(); }
        if(readSocket != null) readSocket.close();
    }

    public void setCallback(callback cb){
        synchronized (recCallback) { recCallback.add(cb); }
    }

    public void removeCallback(callback cb){
        synchronized (recCallback) { recCallback.remove(cb); }
    }


    /**
     * Runs on the thread from receiveNPAStart until recLoop is false or an IOException occurs; it
     * first rebinds the port if the socket is missing or was closed by an earlier stop.
     */
    public void receiveUDP(){
        byte[] recData = new byte[buffMaxSize];

        if(readSocket == null || readSocket.isClosed()) {
            LogPrintF.d(TAG, "readSocket Null");
            try {
                readSocket = new DatagramSocket(port);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        if(readSocket == null || readSocket.isClosed()) return;

        try {
            while(recLoop) {
                // The same buffer is reused for every packet and NpaData is given all 128 bytes,
                // so clearing stops a short datagram from carrying over bytes left by a longer
                // one.
                for(int i=0; i<buffMaxSize; i++) recData[i] = 0;

                DatagramPacket packet = new DatagramPacket(recData, recData.length);

                readSocket.receive(packet);
                readAddress = packet.getSocketAddress();
                String readIp = readAddress.toString();
                // Keeps the text between the first character and the last colon, so a sender shown
                // as "/host:port" yields "host".
                ipAddress = readIp.substring(1, readIp.lastIndexOf(":"));

                if (recData != null && recData.length != 0) {
                    npaData = new NpaData();
                    npaData.inData(recData);
                    // The ACK is sent back through the receiving socket before the payload is
                    // analysed, so the sender is acknowledged even if analysis rejects the data.
                    if(npaData.ack_number != 0){
                        sendCommand.setSendData(NpaSendCommand.SENDTYPE_ACK, npaData.ack_number);

                        if (ipAddress != null) {
                            sendCommand.sendNPACommand(readSocket);
                        }
                    }

                    receiveDataAnalyze(npaData.npaData, npaData.seq_number, ipAddress);
                }

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Payload layout: bytes 1-2 hold a big-endian size that counts bytes from index 3, byte 4 is
     * the command type and byte 5 the sub-command. Returns false for malformed input and true
     * otherwise, including packets that are ignored or still waiting for more data.
     */
    public boolean receiveDataAnalyze(byte[] data, int seq_num, String ipAddr){
        if(data == null){
            LogPrintF.d(TAG, "receiveDataAnalyze : Data NULL");
            return false;
        } else if(data.length < 6){
            LogPrintF.d(TAG, "receiveDataAnalyze : Data short < 6 (" + data.length + ")");
            return false;
        }

        int dataSize = data[1] & 0xFF;
        dataSize = (dataSize << 8) + (data[2] & 0xFF);
        // Caps the declared size to the bytes present: a 40-byte payload that claims size 100 gets
        // dataSize 37, so the last index read, dataSize + 2, is 39.
        if(dataSize + 3 > data.length) dataSize = data.length - 3;
        int commandType = data[4];
        int commandSet = data[5];

        LogPrintF.d(TAG, "Receive Data : 0x" + Integer.toHexString(commandType & 0xFF));

        switch (commandType & 0xFF){
            case 0x01:
                // Version packets are dropped until a start packet (seq 0, sub-command 0) has
                // created the container.
                if(versionStrContainer == null && (seq_num != 0 || commandSet != 0)) return true;
                boolean endContainer = false;
                int startPos;
                // A seq-0 packet with sub-command 0 starts a new version record; a nonzero
                // sub-command announces the length of the next segment and advances readSeq. Both
                // carry data from index 6, while continuation packets have no sub-command byte and
                // carry data from index 5.
                if(seq_num == 0) {
                    if(commandSet == 0) {
                        readSeq = 0;
                        versionStrContainer = new VersionStrData();
                        startPos = 6;
                    } else {
                        readSeq++;
                        switch (readSeq){
                            case 1: versionStrContainer.nameLength = commandSet;
                                break;
                            case 2: versionStrContainer.revisionLength = commandSet;
                                break;
                            case 3: versionStrContainer.serialLength = commandSet;
                                break;
                        }
                        startPos = 6;
                    }
                } else {
                    startPos = 5;
                }

                switch (readSeq){
                    case 0:
                        // Copies indices startPos through dataSize + 2; for example dataSize 10
                        // and startPos 6 copy 7 bytes, indices 6 to 12.
                        for(int i=0; i < dataSize - startPos + 3; ++i){
                            versionStrContainer.data.add(data[startPos + i]);
                        }
                        break;
                    case 1:
                        for(int i=0; i < dataSize - startPos + 3; ++i){
                            versionStrContainer.nameData.add(data[startPos + i]);
                        }
                        // A segment counts as complete once the bytes collected reach the
                        // announced length; extra bytes in the last packet are kept, not trimmed.
                        if(versionStrContainer.nameLength <= versionStrContainer.nameData.size()) endContainer = true;
                        break;
                    case 2:
                        for(int i=0; i < dataSize - startPos + 3; ++i){
                            versionStrContainer.revisionData.add(data[startPos + i]);
                        }
                        if(versionStrContainer.revisionLength <= versionStrContainer.revisionData.size()) endContainer = true;
                        break;
                    case 3:
                        for(int i=0; i < dataSize - startPos + 3; ++i){
                            versionStrContainer.serialData.add(data[startPos + i]);
                        }
                        if(versionStrContainer.serialLength <= versionStrContainer.serialData.size()) endContainer = true;
                        break;
                }

                if(endContainer) {
                    switch (readSeq){
                        case 1:
                            byte[] temp = new byte[versionStrContainer.nameData.size()];
                            temp = byteArraytobyte(versionStrContainer.nameData);
                            // new String without a charset decodes with the platform default
                            // charset.
                            versionStrContainer.productName = new String(temp);
                            break;

                        case 2:
                            temp = new byte[versionStrContainer.revisionData.size()];
                            temp = byteArraytobyte(versionStrContainer.revisionData);
                            versionStrContainer.revisionNum = new String(temp);
                            break;

                        case 3:
                            temp = new byte[versionStrContainer.serialData.size()];
                            temp = byteArraytobyte(versionStrContainer.serialData);
                            versionStrContainer.serialNum = new String(temp);

                            // Listeners are notified only when the serial segment completes, but
                            // they receive the revision and product name; the serial number is
                            // only stored.
                            if (!recCallback.isEmpty()) synchronized (recCallback) {
                                String verStr[] = new String[2];
                                verStr[0] = versionStrContainer.revisionNum;
                                verStr[1] = versionStrContainer.productName;

                                for (int i = 0; i < recCallback.size(); i++) {
                                    recCallback.get(i).onCallback(CALLBACKTYPE_VERSIONSTR, verStr, null, null);
                                }
                            }
                            break;
                    }
                }

                break;
            case 0xE0:
                LogPrintF.d(TAG, "receive 0xE0 command : seq " + seq_num);
                if(seq_num == 0){
                    switch (commandSet & 0xFF){
                        case 0x21:
                            if(data.length < 10) return false;
                            LogPrintF.d(TAG, "command2 : 0x21");
                            // Starts a fresh device-characteristics container: its body length
                            // comes from bytes 8-9 and its body from index 10 to the end of the
                            // declared size.
                            devCharContainer = new ContainerData();

                            containerNum = 1;

                            for(int i=10; i < dataSize + 3; ++i){
                                if(data.length > i)
                                    devCharContainer.data.add(data[i]);
                            }

                            // Big-endian, so bytes 0x01 0x20 give a length of 288.
                            devCharContainer.length = ((data[8] & 0xFF) << 8) + (data[9] & 0xFF);

                            break;

                        case 0x73:
                            LogPrintF.d(TAG, "command2 : 0x73");
                            switch (data[6] & 0xFF){

                            }
                            break;
                    }
                }else{
                    // Continuations that arrive before a start packet are ignored.
                    if(devCharContainer == null) return true;
                    // Only continuation packets whose size field exceeds 5 add bytes, taken from
                    // index 5 through dataSize + 2.
                    if(dataSize > 5) {
                        for (int i = 5; i < dataSize + 3; ++i) {
                            if(data.length > i)
                                devCharContainer.data.add(data[i]);
                        }
                    }

                    // Parsing waits until the collected body reaches the length announced by the
                    // start packet.
                    if(devCharContainer.data.size()  >= devCharContainer.length){
                        rdcContainerData = new RDCContainer();

                        byte[] Container = byteArraytobyte(devCharContainer.data);

                        rdcContainerData.startParse(Container);

                        // This six-value path selects one element through readElementData; the
                        // first result's string is then split on ';' and the printer name is taken
                        // from the entry holding "MDL:".
                        int[] conCnt = {0x01, 0x02, 0x0C, 0x01, 0x01, 0x04};
                        ArrayList<ElementData> shData = rdcContainerData.readElementData(conCnt, rdcContainerData);

                        if(shData == null)
                            return true;

                        String str = shData.get(0).strings;

                        String printerName = "";
                        String[] findStr = str.split(";");

                        // When several entries contain "MDL:" the last one wins; when none does,
                        // the name stays empty.
                        for(String chk : findStr){
                            if(chk.indexOf("MDL:") >= 0){
                                printerName = chk.substring(chk.indexOf("MDL:") + 4);
                            }
                        }

                        String[] nameAndIP = new String[2];
                        nameAndIP[0] = printerName;
                        nameAndIP[1] = ipAddr;

                        if (!recCallback.isEmpty()) synchronized (recCallback) {
                            for (int i = 0; i < recCallback.size(); i++) {
                                recCallback.get(i).onCallback(CALLBACKTYPE_PRINTERNAME, nameAndIP, null, null);
                            }
                        }

                        // get Ink Level //
                        int[] inkLevel = new int[2];
                        boolean[] colorFlag =new boolean[2];

                        // Both levels default to 100 and both flags to false, and they are sent
                        // with these values when the elements are missing.
                        inkLevel[0] = 100;
                        inkLevel[1] = 100;

                        int colorType = 0;

                        // Only indices 2-5 of the path are rewritten; indices 0 and 1 keep 0x01
                        // and 0x02 from the name lookup.
                        conCnt[2] = 0x08;
                        conCnt[3] = 0x01;
                        conCnt[4] = 0x01;
                        conCnt[5] = 0x01;

                        // colorType stays 0 when the element is absent, and then no level is read.
                        shData = rdcContainerData.readElementData(conCnt, rdcContainerData);
                        if(shData != null)
                            colorType = shData.get(0).num;

                        conCnt[2] = 0x08;
                        conCnt[3] = 0x01;
                        conCnt[4] = 0x01;
                        conCnt[5] = 0x10;

                        // The first level goes to slot 0 for colorType 0x01 or 0x51 and to slot 1
                        // for 0x50; any other colorType leaves both slots at 100.
                        shData = rdcContainerData.readElementData(conCnt, rdcContainerData);
                        if(shData != null){
                            if(colorType == 0x01){
                                colorFlag[0] = true;
                                inkLevel[0] = shData.get(0).num;
                            }else if(colorType == 0x50){
                                colorFlag[1] = true;
                                inkLevel[1] = shData.get(0).num;
                            }else if(colorType == 0x51) {
                                colorFlag[0] = true;
                                inkLevel[0] = shData.get(0).num;
                            }
                        }

                        // For 0x50 and 0x51 a second level is read and goes to the other slot:
                        // with colorType 0x50, a first level of 40 and a second of 70 give
                        // inkLevel {70, 40} with both flags true.
                        if(colorType == 0x50 || colorType == 0x51){
                            conCnt[2] = 0x08;
                            conCnt[3] = 0x02;
                            conCnt[4] = 0x01;
                            conCnt[5] = 0x10;
                            shData = rdcContainerData.readElementData(conCnt, rdcContainerData);
                            if(shData != null){
                                if(colorType == 0x50){
                                    colorFlag[0] = true;
                                    inkLevel[0] = shData.get(0).num;
                                }else{
                                    colorFlag[1] = true;
                                    inkLevel[1] = shData.get(0).num;
                                }
                            }
                        }

                        LogPrintF.d(TAG, "get InkLevel : BL(" + inkLevel[0] + "), CL(" + inkLevel[1] + "-" + (colorFlag[1] ? "Y" : "N") + ")");
                        if(!recCallback.isEmpty()) synchronized (recCallback) {
                            for(int i = 0; i < recCallback.size(); i++){
                                recCallback.get(i).onCallback(CALLBACKTYPE_INK_LEVEL, null, inkLevel, colorFlag);
                            }
                        }
                    }
                }

                break;

            case 0xF0:
                LogPrintF.d(TAG, "receive 0xF0 command");
                if(seq_num == 0){
                    switch (commandSet & 0xFF){
                        case 0x73:
                            LogPrintF.d(TAG, "receive (0xF0 0x73)");
                            LogPrintF.d(TAG, "seq_num : " + seq_num);
                            readContainer = new ArrayList<>();

                            extAlertContainer = new ContainerData();

                            if(data.length < 8) return false;
                            // data[7] gives a count n, and 2n + 1 bytes after index 8 are skipped;
                            // with n = 2 the container starts at index 13 with its two length
                            // bytes.
                            int alertByteNum = data[7] & 0xFF;
                            for(int i = 8 + alertByteNum + 1 + alertByteNum; i < data.length; i++){
                                extAlertContainer.data.add(data[i]);
                            }

                            if(extAlertContainer.data.size() < 2) return false;
                            // the first two bytes hold the container body length
                            extAlertContainer.length = ((((int)extAlertContainer.data.get(0) & 0xFF) << 8) + ((int)extAlertContainer.data.get(1) & 0xFF));

                            // The container is parsed right away only when the length prefix plus
                            // the whole body are already present; otherwise continuation packets
                            // complete it.
                            if(extAlertContainer.length + 2 <= extAlertContainer.data.size()) {
                                rdcContainerData = new RDCContainer();

                                // startParse receives the collected bytes including the two-byte
                                // length prefix and returns -1 when they cannot be parsed.
                                if(rdcContainerData.startParse(byteArraytobyte(extAlertContainer.data)) == -1) {
                                    LogPrintF.d("BootFragment", "Container Data Error!");
                                    return false;
                                }

                                int[] conCnt = {0x01, 0x02, 0x01, 0x01, 0x02, 0x03};
                                ArrayList<ElementData> shData = rdcContainerData.readElementData(conCnt, rdcContainerData);

                                if(shData != null && !shData.isEmpty()){
                                    String[] errorStr = {shData.get(0).strings};

                                    if(!recCallback.isEmpty()) synchronized (recCallback) {
                                        for(int i = 0; i <recCallback.size(); i++){
                                            recCallback.get(i).onCallback(CALLBACKTYPE_ERROR, errorStr, null, null);
                                        }
                                    }
                                }
                            }
                            break;
                    }

                }else{
                    // Continuations first fill the current container, then either begin the next
                    // one or parse, reading from index 5 while pos tracks the read position.
                    if(extAlertContainer == null) return true;
                    int pos = 5;
                    if(extAlertContainer.data.size() < extAlertContainer.length + 2) {
                        int start = extAlertContainer.data.size();
                        // Copies only what is still missing: with length 100 and 60 bytes held, up
                        // to 42 more are taken, stopping at the packet's declared end.
                        for (int i = 0; i + start < extAlertContainer.length + 2; ++i) {
                            if(pos + i >= dataSize + 3) break;
                            extAlertContainer.data.add(data[pos + i]);
                        }

                        // pos moves by the full missing count; if that runs past the packet, false
                        // is returned before the container is stored, so the next continuation
                        // keeps filling it.
                        pos += extAlertContainer.length + 2 - start;
                        if(pos > dataSize + 3) return false;
                        readContainer.add(extAlertContainer);

                        // A further container follows as 8 encode bytes, a 2-byte big-endian
                        // length and that many body bytes; unlike the first alert container, its
                        // data holds only the body.
                        if (readContainer.size() < containerNum){

                            extAlertContainer = new ContainerData();
                            for (int i = 0; i < 8; i++) {
                                if(pos + i >= dataSize + 3) break;
                                extAlertContainer.encode.add(data[pos + i]);
                            }
                            pos += 8;
                            if(pos > dataSize + 3) return false;

                            if(pos + 2 > dataSize + 3) return false;
                            extAlertContainer.length = 0;
                            for (int i = 0; i < 2; i++) {
                                extAlertContainer.length = extAlertContainer.length << 8;
                                extAlertContainer.length = extAlertContainer.length | (data[pos + i] & 0xFF);
                            }
                            pos += 2;

                            for (int i = 0; i < extAlertContainer.length; i++) {
                                if(pos + i >= dataSize + 3) break;
                                extAlertContainer.data.add(data[pos + i]);
                            }

                            pos += extAlertContainer.length;
                            if(pos > dataSize + 3) return false;
                        }else {
                            // Parses the container just finished and reads the alert string with
                            // the same path as the single-packet case.
                            rdcContainerData = new RDCContainer();

                            if (rdcContainerData.startParse(byteArraytobyte(extAlertContainer.data)) == -1) {
                                LogPrintF.d("BootFragment", "Container Data Error!");
                                return false;
                            }

                            int[] conCnt = {0x01, 0x02, 0x01, 0x01, 0x02, 0x03};
                            ArrayList<ElementData> shData = rdcContainerData.readElementData(conCnt, rdcContainerData);

                            if (shData != null && !shData.isEmpty()) {
                                String[] errorStr = {shData.get(0).strings};

                                if (!recCallback.isEmpty()) synchronized (recCallback) {
                                    for (int i = 0; i < recCallback.size(); i++) {
                                        recCallback.get(i).onCallback(CALLBACKTYPE_ERROR, errorStr, null, null);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }

        return true;
    }


    /**
     * Replaces the shared rdcContainerData with a container built from five fixed arguments and
     * the given raw bytes.
     */
    public void rdcContenerParser(byte[] data){
        rdcContainerData = new RDCContainer(0x01, 0x01, 0x02, 0x02, 0x02);
        rdcContainerData.setData(data);
    }

    /**
     * Unboxes the list into a new array of the same size; an empty list gives an empty array.
     */
    public byte[] byteArraytobyte(ArrayList<Byte> data){
        byte [] retData = new byte[data.size()];

        for(int i = 0; i < data.size(); i++){
            retData[i] = data.get(i);
        }

        return retData;
    }

    /**
     * encode holds the 8 bytes that come before a follow-on alert container's length. length is
     * the body length. data holds the bytes collected so far: for the first alert container it
     * starts with the two length bytes, and for the device-characteristics container and follow-on
     * containers it holds only the body.
     */
    class ContainerData{
        ArrayList<Byte> encode;
        int length;
        ArrayList<Byte> data;

        public ContainerData(){
            encode = new ArrayList<>();
            data = new ArrayList<>();
            length = 0;
        }
    }

    /**
     * Collects the version reply segment by segment: each segment's bytes and announced length are
     * held until enough bytes arrive, then decoded into its string field.
     */
    class VersionStrData{
        ArrayList<Byte> data;

        String productName;
        ArrayList<Byte> nameData;
        int nameLength;

        String revisionNum;
        ArrayList<Byte> revisionData;
        int revisionLength;

        String serialNum;
        ArrayList<Byte> serialData;
        int serialLength;

        public VersionStrData(){
            data = new ArrayList<>();

            productName = null;
            nameData = new ArrayList<>();
            nameLength = 0;

            revisionNum = null;
            revisionData = new ArrayList<>();
            revisionLength = 0;

            serialNum = null;
            serialData = new ArrayList<>();
            serialLength = 0;
        }
    }
}

/*
 * The library as an app uses it: connect a reader on a serial port, read its version, set and
 * read the output power, run an inventory for a moment, read a tag's TID and disconnect, printing
 * each result. Usage: java ... ReaderExample.java PORT (for example COM52).
 */
import com.mirerel.connect.port.SerialPortHandle;
import com.mirerel.rfid.Reader;
import com.mirerel.rfid.bean.config.MemBank;
import com.mirerel.rfid.bean.send.ReadConfig;
import com.mirerel.rfid.process.ReaderImpl;

public class ReaderExample {

    public static void main(String[] args) throws InterruptedException {
        Reader reader = ReaderImpl.create();
        reader.setInventoryCallback(tag -> System.out.println("tag: " + tag));
        if (!reader.connect(new SerialPortHandle(args[0], 115200))) {
            System.out.println("No reader on " + args[0]);
            return;
        }
        reader.getVersion(version -> System.out.println("version: " + version), ReaderExample::print);
        reader.setOutputPower(2700, success -> System.out.println("output power set"), ReaderExample::print);
        reader.getOutputPower(antenna -> System.out.println("output power: " + antenna.getPower()), ReaderExample::print);
        reader.startInventory(success -> System.out.println("inventory started"), ReaderExample::print);
        Thread.sleep(300);
        reader.stopInventory(success -> System.out.println("inventory stopped"), ReaderExample::print);
        reader.readTag(new ReadConfig.Builder().setMemBank(MemBank.TID).setWordAddress(0).build(),
                tag -> System.out.println("TID: " + tag.getData()), ReaderExample::print);
        Thread.sleep(500);
        reader.disconnect();
        System.out.println("disconnected");
    }

    private static void print(Object failure) {
        System.out.println("failed: " + failure);
    }
}

import com.e1c.base.log.ITipLogger.Record;
import com.e1c.base.time.IDateTime;
import com.e1c.core.collection.Flow;
import com.e1c.core.convert.ConvertTools;
import com.e1c.core.io.Fs;
import com.e1c.core.log.TipLogger;
import com.e1c.core.time.DateTime;

import java.util.List;

/**
 * A caller of the library: a lazy pipeline, a conversion by a default's type, and an event log
 * written and read back in a temporary folder.
 */
public class Example {
    public static void main(String[] args) {
        // Nothing runs until reduce() walks the source: 2, 4 and 6 pass the filter and map to [4,
        // 16, 36].
        List<Integer> squares = Flow.of(1, 2, 3, 4, 5, 6)
                .filter(x -> x % 2 == 0)
                .map(x -> x * x)
                .reduce().toList();
        System.out.println("Even squares: " + squares);

        // The type of the default picks the target type of the conversion, so 0 asks for an int.
        int hex = ConvertTools.tryConvertStr("0x1F", 0);
        boolean flag = ConvertTools.tryConvertStr("1", false);
        System.out.println("0x1F -> " + hex + ", \"1\" -> " + flag);

        var folder = Fs.createTempFolder("example", null);
        try (TipLogger log = new TipLogger(folder.get())) {
            IDateTime from = log.writeRecord("started");
            log.writeRecords(List.of("step 1", "step 2"));
            // One millisecond is added so the bound lies past the records just written, even those
            // stamped this millisecond.
            for (Record r : log.readToList(from, DateTime.of(System.currentTimeMillis() + 1))) {
                System.out.println("Logged: " + r.text);
            }
        } finally {
            // Runs after try-with-resources has closed the logger, and also when logging throws.
            folder.close();
        }
    }
}

/*
 * Static wrappers around TrackOutput.sampleData overloads that always pass sample data part 0.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;

/**
 * Static forms of the TrackOutput.sampleData overloads that always write sample data part 0.
 */
public final class TrackOutputHelper {
  public static int readSampleData(
      TrackOutput output, DataReader input, int length, boolean allowEndOfInput)
      throws IOException {
    // With allowEndOfInput true, reaching the end of input yields C.RESULT_END_OF_INPUT rather
    // than an exception.
    return output.sampleData(input, length, allowEndOfInput, 0);
  }

  public static void writeSampleData(TrackOutput output, ParsableByteArray data, int length) {
    output.sampleData(data, length, 0);
  }
}

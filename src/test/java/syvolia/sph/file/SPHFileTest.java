/*
 * Writes three records to a temporary SPH file, then reopens it and checks three things: records
 * are found by frame number and by time, each record's particles read back unchanged, and
 * resetDelete leaves no record to find.
 */
package syvolia.sph.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import syvolia.sph.Particle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SPHFileTest {
  /**
   * The same n and seed give the same particles, so a record's expected contents are rebuilt by
   * calling this again with the seed it was written with.
   */
  private static List<Particle> particles(int n, long seed) {
    Random r = new Random(seed);
    List<Particle> list = new ArrayList<>();
    for (int i = 0; i < n; i++) {
      Particle p = new Particle(r.nextDouble(), r.nextDouble(), r.nextDouble());
      p.setVelocity(r.nextGaussian(), r.nextGaussian(), r.nextGaussian());
      list.add(p);
    }
    return list;
  }

  /**
   * Reads the record at the current position and compares the count, and the x and vz of each
   * particle, exactly.
   */
  private static void assertRecord(SPHFile f, List<Particle> expected) throws Exception {
    List<Particle> read = new ArrayList<>();
    f.readRecord(read);
    assertEquals(expected.size(), read.size());
    for (int i = 0; i < read.size(); i++) {
      assertEquals(expected.get(i).getX(), read.get(i).getX(), 0);
      assertEquals(expected.get(i).getVz(), read.get(i).getVz(), 0);
    }
  }

  @Test
  public void recordsAreFoundByFrameAndByTime() throws Exception {
    File file = File.createTempFile("sph", ".sph");
    SPHFile f = new SPHFile(file);
    assertFalse(f.hasRecord());
    f.writeRecord(0, 0, new ArrayList<Particle>());
    f.writeRecord(0.5, 1, particles(1, 1));
    f.writeRecord(1, 2, particles(300, 2));
    // Right after writing, this instance still reports no record; the reads below use a fresh
    // instance.
    assertFalse(f.hasRecord());

    f = new SPHFile(file);
    f.seekToFrame(1);
    assertEquals(0.5, f.getTime(), 0);
    assertRecord(f, particles(1, 1));
    // Time 0.7 lies between the records at 0.5 and 1 and gives frame 1; 5 is past the last record
    // and gives frame 2; an exact 0.5 gives frame 1.
    f.seekToTime(0.7);
    assertEquals(1, f.getFrame());
    f.seekToTime(5);
    assertEquals(2, f.getFrame());
    assertRecord(f, particles(300, 2));
    f.seekToTime(0.5);
    assertEquals(1, f.getFrame());
    f.seekToFrame(0);
    assertTrue(f.hasRecord());
    assertRecord(f, new ArrayList<Particle>());

    f.resetDelete();
    f.seekToTime(1);
    assertFalse(f.hasRecord());
  }
}

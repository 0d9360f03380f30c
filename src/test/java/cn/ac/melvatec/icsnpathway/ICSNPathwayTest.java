/*
 * Checks a job object in the test JVM itself: reading a GWAS file plain or gzipped, choosing
 * candidate SNPs by p-value, and the bounds kept by the distance setter.
 */
package cn.ac.melvatec.icsnpathway;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ICSNPathwayTest {

	/**
	 * rs2 has a single column and must be skipped along with the header line.
	 */
	private static final String ROWS = "SNP\tCHR\tP\nrs1\t1\t1e-6\nrs2\nrs3\t2\t1e-5\nrs4\t3\t0.01\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Setting only the path is enough for getGwasHashMap to return the parsed file, which the
	 * tests below rely on.
	 */
	private ICSNPathway load(File gwasFile) {
		ICSNPathway job = new ICSNPathway();
		job.setGwasFilePath(gwasFile.getPath());
		return job;
	}

	@Test
	public void gwasFileIsReadPlainAndGzippedSkippingHeaderAndOneColumnLines() throws Exception {
		File plain = folder.newFile("gwas.txt");
		Files.write(plain.toPath(), ROWS.getBytes());
		File gz = folder.newFile("gwas.txt.gz");
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
			out.write(ROWS.getBytes());
		}
		Map<String, Double> expected = new HashMap<String, Double>();
		expected.put("rs1", -Math.log10(1e-6));
		expected.put("rs3", -Math.log10(1e-5));
		expected.put("rs4", -Math.log10(0.01));
		// Values are stored as -log10(P), e.g. 1e-6 becomes 6.0, and the gzipped copy must parse
		// to the same map.
		assertEquals(expected, load(plain).getGwasHashMap());
		assertEquals(expected, load(gz).getGwasHashMap());
	}

	@Test
	public void candidatesAreStrictlyUnderThePValueThreshold() throws Exception {
		File plain = folder.newFile("gwas.txt");
		Files.write(plain.toPath(), ROWS.getBytes());
		ICSNPathway job = load(plain);
		job.setCandidateSNPsByPValue(1e-5);
		// rs3 equals 1e-5 exactly and is left out, so the comparison is strict.
		assertEquals(Set.of("rs1"), job.getCandidateSNPHashSet());
	}

	@Test
	public void distanceIsCappedAt200AndKeepsTheEarlierValueWhenNotPositive() {
		ICSNPathway job = new ICSNPathway();
		job.setDistance(500);
		assertEquals(200, job.getDistance());
		job.setDistance(50);
		assertEquals(50, job.getDistance());
		job.setDistance(0);
		// Zero is ignored and the earlier 50 stays, while 500 was clamped to 200.
		assertEquals(50, job.getDistance());
	}
}

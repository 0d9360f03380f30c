/*
 * End-to-end checks that launch the client as a separate JVM and inspect its console log and
 * result files. One stub server process is started once for the whole class on a free port and
 * destroyed afterwards. Each test runs the client in a temporary folder, with its HTTP traffic
 * sent through that port as a proxy so the client's calls reach the stub. The cases are a missing
 * configuration file, a named configuration relying on defaults, and the no-argument run that
 * reads the shipped configuration.
 */
package cn.ac.melvatec.icsnpathway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as a user does, as a child java process on target/classes, with Java's proxy
 * properties pointing it at the server stand-in in stubs/, which runs as another child process.
 */
public class ConfigurationFileParseTest {

	/**
	 * Uses the Java installation running the tests, so both child processes run on the same
	 * runtime.
	 */
	private static final String JAVA = System.getProperty("java.home") + "/bin/java";
	/**
	 * Resolved against the test JVM's working directory, so the tests assume they start from the
	 * project root after compilation.
	 */
	private static final String CLASSES = new File("target/classes").getAbsolutePath();
	/**
	 * Set once in startServer and reused by every client run as its proxy port.
	 */
	private static int port;
	private static Process server;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		// Binding port 0 makes the OS pick a free port; the socket is closed at once so the stub
		// can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The stub runs as a single-file source program with target/classes on its classpath, so
		// it can deserialize the client's job objects.
		server = new ProcessBuilder(JAVA, "-cp", CLASSES, "stubs/ICSNPathwayServer.java", "" + port).inheritIO().start();
		// Polls every 200 ms until the stub accepts a connection, giving up after 151 failed tries
		// (about 30 seconds) by rethrowing the last connect error.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			}
			catch (IOException e) {
				if (i > 150) throw e;
				Thread.sleep(200);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	private String run(File workingDirectory, String... args) throws Exception {
		// The proxy properties route the client's plain HTTP requests to the stub's port.
		List<String> command = new ArrayList<String>(Arrays.asList(JAVA, "-Dhttp.proxyHost=localhost", "-Dhttp.proxyPort=" + port,
				"-cp", CLASSES, "cn.ac.melvatec.icsnpathway.ConfigurationFileParse"));
		command.addAll(Arrays.asList(args));
		// The log lands in the folder root, which is also the working directory in every test, so
		// it counts among the files there.
		File output = new File(folder.getRoot(), "output.log");
		Process client = new ProcessBuilder(command).directory(workingDirectory).redirectErrorStream(true).redirectOutput(output).start();
		// A client still running after 120 seconds fails the test.
		assertTrue("the client ended", client.waitFor(120, TimeUnit.SECONDS));
		return new String(Files.readAllBytes(output.toPath()));
	}

	private static String snps(File result) throws IOException {
		String text = new String(Files.readAllBytes(result.toPath()));
		// Returns the text from the SNP table header to the end; without that header indexOf gives
		// -1 and substring throws.
		return text.substring(text.indexOf("SNP\t-log10(P)\n"));
	}

	@Test
	public void missingConfigurationFileIsReportedAndWritesNoResult() throws Exception {
		String output = run(folder.getRoot(), new File(folder.getRoot(), "missing.properties").getPath());
		assertTrue(output, output.contains("The configuration file does not exist."));
		// The log being the only file shows no result file was written.
		assertEquals(List.of("output.log"), Arrays.asList(folder.getRoot().list()));
	}

	@Test
	public void namedConfigurationWithEmptyPValueGetsTheResultOfSNPsUnder1e5() throws Exception {
		File gwas = folder.newFile("gwas.txt.gz");
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gwas))) {
			// rs3 sits exactly at 1e-5 and rs4 far above it, so only rs1 and rs2 should become
			// candidates.
			out.write("SNP\tP\nrs1\t1e-6\nrs2\t2e-8\nrs3\t1e-5\nrs4\t0.3\n".getBytes());
		}
		File configuration = folder.newFile("job.properties");
		Files.write(configuration.toPath(), ("Job Name [named]\n\n# input\nUpload GWAS SNP P-value file [" + gwas + "]\n"
				+ "Specify SNPs by P-value []\nHapMap population []\nLD cutoff [r2:0.5]\nDistance [500]\n"
				+ "Rule of mapping SNPs to genes [within]\nKEGG [yes]\nBioCarta [no]\nGO biological process [yes]\n"
				+ "GO molecular function [no]\nMinimum number of genes [10]\nMaximum number of genes [300]\nFDR cutoff for PBA [0.1]\n").getBytes());
		String output = run(folder.getRoot(), configuration.getPath());
		assertTrue(output, output.contains("The job on server is finished") && output.contains("Finished."));
		String result = new String(Files.readAllBytes(new File(folder.getRoot(), "result_named.txt").toPath()));
		assertTrue(result, result.matches("Job id\t\\d+_named\n(?s).*"));
		// Traced defaults: the empty population becomes CEU, distance 500 is capped at 200, KEGG
		// and GO biological process give gobp,kegg in sorted order, and rs2 (about 7.70) precedes
		// rs1 (6.0) by descending -log10(P).
		assertEquals("Job name\tnamed\nHapMap population\tCEU\nLD cutoff\tr2:0.5\nDistance\t200\n"
				+ "Rule of mapping SNPs to genes\twithin\nGene sets\tgobp,kegg\nMinimum number of genes\t10\n"
				+ "Maximum number of genes\t300\nFDR cutoff for PBA\t0.1\nSNP\t-log10(P)\n"
				+ "rs2\t" + -Math.log10(2e-8) + "\nrs1\t" + -Math.log10(1e-6) + "\n", result.substring(result.indexOf("Job name")));
	}

	@Test
	public void noArgumentReadsTheShippedConfigurationInTheWorkingDirectory() throws Exception {
		for (String name : new String[] {"ICSNPathway_Configuration.properties", "example_gwas.txt"}) {
			// With no argument the client reads from its working directory, so the shipped files
			// are copied there from the project root.
			Files.copy(new File(name).toPath(), new File(folder.getRoot(), name).toPath());
		}
		String output = run(folder.getRoot());
		assertTrue(output, output.contains("Finished."));
		String listed = snps(new File(folder.getRoot(), "result_example.txt"));
		for (String snp : new String[] {"rs1234567", "rs6789012", "rs9012345", "rs3456789"}) {
			assertTrue(listed, listed.contains(snp + "\t"));
		}
		// The header plus four SNP lines; split drops the empty string after the final newline.
		assertEquals(listed, 5, listed.split("\n").length);
	}
}

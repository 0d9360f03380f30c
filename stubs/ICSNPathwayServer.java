/*
 * A stand-in for the pathway-analysis web server that ICSNPathwaySender talks to; it is not the
 * analysis. It runs no pathway analysis on HapMap LD data or gene-set data. It serves the three
 * paths that the sender calls, in the sender's wire formats, on 127.0.0.1 at the port given as its
 * one argument. A posted job gets a result text built from that job alone: its settings, then one
 * line a candidate SNP with its -log10(p) from the job's GWAS map, largest first.
 * Start from the project root after the build: java -cp target/classes stubs/ICSNPathwayServer.java PORT
 */
import cn.ac.melvatec.icsnpathway.ICSNPathway;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class ICSNPathwayServer {

	private static final Map<String, String> results = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/ICSNPathway4Net", exchange -> {
			ICSNPathway job;
			try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
				job = (ICSNPathway) in.readObject();
			}
			catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
			results.put(job.getId(), result(job));
			Set<String> snps = job.getCandidateSNPHashSet();
			reply(exchange, 200, utf("The job " + job.getJobName() + " is received with " + (snps == null ? 0 : snps.size()) + " candidate SNPs."));
		});
		server.createContext("/FileGenerateTest4NetServlet", exchange -> reply(exchange, 200, utf(results.containsKey(readId(exchange)) ? "y" : "n")));
		server.createContext("/ResultFileDownLoadServlet", exchange -> {
			String text = results.get(readId(exchange));
			reply(exchange, text == null ? 404 : 200, (text == null ? "Unknown job id" : text).getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		System.out.println("ICSNPathway stand-in listening on 127.0.0.1:" + args[0]);
	}

	private static String result(ICSNPathway job) {
		StringBuilder text = new StringBuilder();
		text.append("Job id\t").append(job.getId()).append('\n');
		text.append("Job name\t").append(job.getJobName()).append('\n');
		text.append("HapMap population\t").append(job.getPopulation()).append('\n');
		text.append("LD cutoff\t").append(job.getLdValue()).append(':').append(job.getCutoff()).append('\n');
		text.append("Distance\t").append(job.getDistance()).append('\n');
		text.append("Rule of mapping SNPs to genes\t").append(job.getMappingrule()).append('\n');
		text.append("Gene sets\t").append(String.join(",", new TreeSet<String>(job.getGeneset()))).append('\n');
		text.append("Minimum number of genes\t").append(job.getMin()).append('\n');
		text.append("Maximum number of genes\t").append(job.getMax()).append('\n');
		text.append("FDR cutoff for PBA\t").append(job.getFdr()).append('\n');
		text.append("SNP\t-log10(P)\n");
		Map<String, Double> gwas = job.getGwasHashMap();
		if (job.getCandidateSNPHashSet() != null) {
			job.getCandidateSNPHashSet().stream()
				.sorted(Comparator.comparing((String snp) -> gwas.get(snp)).reversed().thenComparing(snp -> snp))
				.forEach(snp -> text.append(snp).append('\t').append(gwas.get(snp)).append('\n'));
		}
		return text.toString();
	}

	private static String readId(HttpExchange exchange) throws IOException {
		return new DataInputStream(exchange.getRequestBody()).readUTF();
	}

	private static byte[] utf(String message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF(message);
		return bytes.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}

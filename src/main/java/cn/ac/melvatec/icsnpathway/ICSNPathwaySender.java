/*
 * Runs one job against the ICSNPathway web service in four steps, each on its own connection. It
 * checks the job object, posts it serialized, then polls with the job id every 30 seconds until
 * the server stops answering "n". Finally it streams the result into a local file. Each step
 * prints and swallows its own exceptions, so a failed submit or poll still lets the later steps
 * run. The job id and name set during parsing tie all the steps to one server job.
 */
package cn.ac.melvatec.icsnpathway;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class ICSNPathwaySender {
	public void icsnpSender(ICSNPathway icsnpathway, String resultFilePath){
		
		// Runs first, so a job without a name or GWAS map ends the program before any connection
		// is opened.
		this.GseaObjectCertification(icsnpathway);
		
		this.ArithmeticThreadStarter(icsnpathway);
		
		this.FileGeneratorTester(icsnpathway);
		
		this.ResultFileDownLoader(icsnpathway, resultFilePath);
		
	}
	private void ArithmeticThreadStarter(ICSNPathway icsnpathway){
		try {
			URL url = new URL("http://icsnpathway.example/ICSNPathway4Net");
			URLConnection con = url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			// A zero timeout makes URLConnection wait without limit, both to connect and to read.
			con.setReadTimeout(0);
			con.setConnectTimeout(0);
			con.connect();
			ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(con.getOutputStream()));
			oos.writeObject(icsnpathway);
			oos.flush();
			// The request body is closed before the reply is read. The server answers with one
			// writeUTF string, which is printed as is.
			oos.close();
					
			DataInputStream dis = new DataInputStream(new BufferedInputStream(con.getInputStream()));
			String trans = dis.readUTF();
			System.out.println(trans);
				}
		
		     catch (Exception e) {
			e.printStackTrace();
				}
		    }
			
	
	private void FileGeneratorTester(ICSNPathway icsnpathway){
		
		try{
		String status = "n";
		// poll the server until the job is no longer reported as running
		while("n".equals(status)){
		
		URL url = new URL("http://icsnpathway.example/FileGenerateTest4NetServlet");
		URLConnection con = url.openConnection();
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setReadTimeout(0);
		con.setConnectTimeout(0);
		con.connect();
				
		DataOutputStream testDOS = new DataOutputStream(new BufferedOutputStream(con.getOutputStream()));
		testDOS.writeUTF(icsnpathway.getId());
		testDOS.flush();
		testDOS.close();
				
		DataInputStream dis = new DataInputStream(new BufferedInputStream(con.getInputStream()));
		status = dis.readUTF();
		System.out.println("The job is running ...");
		dis.close();
				
		Thread.sleep(30*1000);
			}
	     System.out.println("The job on server is finished");
		}
		catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	private void ResultFileDownLoader(ICSNPathway icsnpathway,String resultFilePath){
		try {
		URL url = new URL("http://icsnpathway.example/ResultFileDownLoadServlet");
		URLConnection con = url.openConnection();
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setReadTimeout(0);
		con.setConnectTimeout(0);
		con.connect();
				
		DataOutputStream testDOS = new DataOutputStream(new BufferedOutputStream(con.getOutputStream()));
		testDOS.writeUTF(icsnpathway.getId());
		testDOS.flush();
		testDOS.close();
				
		InputStream inputStream;
		DataOutputStream fileOut;
				
		inputStream = con.getInputStream();
		// The file name joins the directory and the job name, so "/data/" and "demo" give
		// "/data/result_demo.txt". An existing file with that name is overwritten.
		fileOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(resultFilePath+"result_"+icsnpathway.getJobName()+".txt")));
		System.out.println("Receiving result ...");
		int bufferSize=8*1024;
		byte[] buf = new byte[bufferSize];
		// Copies the reply in 8 KiB chunks until read returns -1 at the end of the stream.
		while(true){
			int read = 0;
			if (inputStream != null) {
			    read = inputStream.read(buf);
						        }
			if(read==-1){break;}
			fileOut.write(buf,0,read);
		}
				
		fileOut.close();
		System.out.println("Finished.");
		}
		catch (MalformedURLException e) {
		e.printStackTrace();
		} 
		catch (IOException e) {
		e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		}
		
	
	/**
	 * Exits when the job name is null, which happens when no Job Name line had a value, or when
	 * the GWAS map was never loaded.
	 */
	private void GseaObjectCertification(ICSNPathway icsnpathway){
		
		String jobname = icsnpathway.getJobName();
		if(jobname==null){
			System.out.println("Please set your job name.");
			System.exit(0);
		}
		HashMap<String, Double> gwasHashMap = icsnpathway.getGwasHashMap();
		if(gwasHashMap ==null){
			System.out.println("Please set your upload file path.");
			System.exit(0);
		}
		
	}
	
}

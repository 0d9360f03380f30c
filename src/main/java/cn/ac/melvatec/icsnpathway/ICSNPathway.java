/*
 * Holds the settings of one pathway job and is sent whole to the server by Java serialization, so
 * every field must stay serializable. Two setters do work instead of only storing a value.
 * setGwasFilePath reads a tab-separated, optionally gzip-compressed file into a map of SNP to
 * -log10 p-value. setCandidateSNPsByPValue keeps the SNPs of that map that pass a p-value
 * threshold, so the map must be loaded first. setDistance caps its input, and setGeneset adds to a
 * set rather than replacing it.
 */
package cn.ac.melvatec.icsnpathway;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class ICSNPathway implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/*
	 * job name
	 */
	private String jobName;
	
	/*
	 *which geneset in the server
	 */
	private HashSet<String> geneset = new HashSet<String>();
	

	/*
	 * contains SNPs
	 */
	private HashSet<String> candidateSNPHashSet;
	
	/**
	 * Keys are SNP identifiers from the first column. Values are -log10 of the p-value in the last
	 * column, so a larger value means a smaller p-value.
	 */
	private HashMap<String, Double> gwasHashMap;
	
	/*
	 * population
	 */
	private String population;
    
	/*
	 * LD
	 */
	private String ldValue;
	
	private Float cutoff;
	
	/**
	 * Stays 0 unless setDistance receives a positive value.
	 */
	private int distance;
	
	private String mappingrule;
	
	private String min;
	
	private String max;

	private String id;
		
	private String fdr;
	
	public String getJobName() {
		return jobName;
	}
	

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	
	public HashSet<String> getCandidateSNPHashSet() {
		return candidateSNPHashSet;
	}
	

	/**
	 * The threshold is moved to the same -log10 scale: 1e-5 becomes 5, so a SNP stored as 6.2 is
	 * kept. The test is strictly greater, so a p-value exactly at the threshold is dropped. If
	 * setGwasFilePath has not run, the map is null and entrySet throws.
	 */
	public void setCandidateSNPsByPValue(Double pvalth) {
		HashSet<String> candidateHashSet = new HashSet<String>();
		
		//gwas
		HashMap<String, Double> gwasHashMap = getGwasHashMap();
		List<Map.Entry<String, Double>> gwasFileHashMap_List = new ArrayList<Map.Entry<String, Double>>(gwasHashMap.entrySet());
		double pvalthlog = -Math.log10(pvalth);
		for(int i=0; i<gwasHashMap.size(); i++){
			if(gwasFileHashMap_List.get(i).getValue()>pvalthlog){
				candidateHashSet.add(gwasFileHashMap_List.get(i).getKey());
			}
		}
		
		this.candidateSNPHashSet = candidateHashSet;
	}
	

	public HashSet<String> getGeneset() {
		return geneset;
	}
	

	/**
	 * Repeated names collapse into one entry, and no method removes a name.
	 */
	public void setGeneset(String geneSetName) {
		geneset.add(geneSetName);
	}
	
    public HashMap<String, Double> getGwasHashMap() {
		return gwasHashMap;
	}


	public void setGwasFilePath(String gwasFilePath) {
		
		HashMap<String, Double> gwasHashMap = new HashMap<String, Double>();
		
		File gwasFile = new File(gwasFilePath);
		
		if(gwasFile.exists()){
		
			try {
			
				   BufferedReader br_variant = null;
			       // A name with no dot is read as plain text, a ".gz" extension through
			       // GZIPInputStream, and any other extension as plain text.
			       int pos = gwasFile.getName().lastIndexOf(".");
			       if(pos == -1) br_variant = new BufferedReader(new InputStreamReader(new FileInputStream(gwasFile)));
			               else if(".gz".equals(gwasFile.getName().substring(gwasFile.getName().lastIndexOf("."), gwasFile.getName().length())))
			     	              br_variant = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(gwasFile))));
			                   else br_variant = new BufferedReader(new InputStreamReader(new FileInputStream(gwasFile)));
			       
			          String br_string = null;		       
			       
			          while((br_string = br_variant.readLine()) != null){
			    	  // For example, "rs123\tx\t0.001" maps rs123 to 3.0. Lines with a single
			    	  // column are skipped. A last column that is not a number, such as a header,
			    	  // throws and is skipped by the catch. A repeated SNP replaces its earlier
			    	  // value, and a p-value of 0 gives Infinity.
			    	  String[] temp = br_string.split("\t",-1);
			    	  
			    	  try{
			    	  if(temp.length>1){
			    		  gwasHashMap.put(temp[0], -Math.log10(Double.valueOf(temp[temp.length-1])));
						}
			    	  }
			    	  
			    	  catch(Exception e){
			    		  continue;
			    	  }
						}
			          br_variant.close();
					}
			
					catch (Exception e) {
						   // An error while reading is printed and ends the program, so no job is
						   // built from part of the file.
						   e.printStackTrace();
						   System.exit(0);
						}		
		}
		
		else{
			System.out.println("Your upload snp file is not exist.");
		    // A missing file ends the program, so no job is built from an empty map.
		    System.exit(0);
		} 
		    this.gwasHashMap = gwasHashMap;
	}

	public String getPopulation() {
		return population;
	}
	

	public void setPopulation(String population) {
		this.population = population;
	}


	public String getLdValue() {
		return ldValue;
	}
	

	public void setLdValue(String ldValue) {
		this.ldValue = ldValue;
	}
	
	public Float getCutoff() {
		return cutoff;
	}
	

	public void setCutoff(Float cutoff) {
		this.cutoff = cutoff;
	}
	
	public int getDistance() {
		return distance;
	}
	

	public void setDistance(int distance) {
		// For example, 500 is stored as 200 and 50 as 50. Zero or a negative value prints a
		// message and leaves the earlier value.
		if(distance > 200){
		   this.distance = 200;
		}
		else if(distance <= 200 && distance > 0){
	       this.distance = distance;}
	    else{
	       System.out.println("The value of distance is not proper.");
	    }
	    	
	}
	
	public String getMappingrule() {
		return mappingrule;
	}


	public void setMappingrule(String str) {
		mappingrule = str;
	}
	
	public String getFdr() {
		return fdr;
	}


	public void setFdr(String str) {
		fdr = str;
	}
	
	public String getMin() {
		return min;
	}


	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}


	public void setMax(String max) {
		this.max = max;
	}
	
	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}
			
}

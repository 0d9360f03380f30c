/*
 * Reads a configuration file of "Name [value]" lines, fills one ICSNPathway job object from them,
 * and hands it to ICSNPathwaySender. The sender submits the job, waits for the server and
 * downloads the result next to the configuration file. Each line is matched by substring against
 * the text before its first "[". When the extracted value is empty, most settings print a default
 * and use it. The GWAS file line must come before the P-value threshold line, because the
 * threshold is applied to the map that the GWAS line loads.
 */
package cn.ac.melvatec.icsnpathway;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class ConfigurationFileParse {

	public static void main(String[] args) {
		
		System.out.println("Connecting to ICSNPathway web server ...");
		
		String configurationFilePath = null;
		
		// With no argument the file name is resolved against the working directory; with exactly
		// one argument, that argument is the path.
		if(args.length<1){configurationFilePath = "ICSNPathway_Configuration.properties";}
		else if(args.length==1) {configurationFilePath = args[0];}
	
		ICSNPathway icsnp = new ICSNPathway();
		
		File configurationFile = new File(configurationFilePath);
		
		if(!configurationFile.exists()){
			System.out.println("The configuration file does not exist.");
			System.exit(0);
		}
		
		//gwas file path
		String gwasFilePath = "";
		Double pvalth;
		
		try {
			
			//Read configuration file
			BufferedReader br_configureFile = new BufferedReader(new InputStreamReader(new FileInputStream(configurationFile)));
			String string = null;
			String[] temp =null;
			String[] temp2=null;
			String part2String = null;
			String property = null;
			
			while((string=br_configureFile.readLine())!=null){
				// each line has the form "Name [value]"; a line without "[", such as a blank line, is skipped
				temp = string.split("\\[",-1);
				if(temp.length<2){continue;}
				part2String = temp[1];
				temp2 = part2String.split("\\]",-1);
				property = temp2[0];
				
				// Every check below is a separate if rather than else-if, so a line whose name
				// part holds several keys feeds each matching setting.
				if(temp[0].contains("Job Name")){ 
					if(!property.equals("")){
						icsnp.setJobName(property);
						// The id is the current epoch milliseconds, an underscore and the job
						// name, such as "<millis>_demo". The sender uses it to poll for the job
						// and fetch its result, and it is only set when a job name is given.
						icsnp.setId(new Date().getTime()+"_"+property);
				    }
					else	System.out.println("Please set your job name.");
				}
				
				if(temp[0].contains("Upload GWAS SNP P-value file")){
					if(property.equals("")){
						System.out.println("Please set your upload GWAS SNP P-value file path.");
						// A missing GWAS path stops the program before any connection is made.
						System.exit(0);
					}
					else {
						gwasFilePath = property;
						icsnp.setGwasFilePath(gwasFilePath);
					}
				}
					
					
				if(temp[0].contains("Specify SNPs by P-value")){
					if(property.equals("")){
					System.out.println("You have used the default P-value threshold: 1e-5");
					pvalth = Double.parseDouble("1e-5");
						}
					else{
					try{
					    pvalth = Double.parseDouble(property);
					    } 
					catch(Exception e){
					System.out.println("The format of P-value is wrong, the default value 1e-5 is used.");
					pvalth = Double.parseDouble("1e-5");
						}
				    	}
					// Builds the candidate SNP set at once from the GWAS map loaded by an earlier
					// line; if that line has not been read yet, the map is null and this call
					// throws.
					icsnp.setCandidateSNPsByPValue(pvalth);
					}
							
					
				if(temp[0].contains("HapMap population")){
					if(property.equals("")){
					System.out.println("You have used the default HapMap population: CEU.");
					icsnp.setPopulation("CEU");
						}
					else{
					icsnp.setPopulation(property);
				        }
							}
							
					
				if(temp[0].contains("LD cutoff")){
					// A value without ":" falls back to r2 and 0.8. Otherwise it is
					// "measure:number", so "r2:0.5" gives measure "r2" and cutoff 0.5f. A
					// non-number after the colon throws and ends parsing.
					if(! property.contains(":")){
					System.out.println("You have used the default LD cutoff: r2:0.8");
					icsnp.setLdValue("r2");
					icsnp.setCutoff(0.8f);
					}
					else{
					String[] property_ld = property.split(":");												
					icsnp.setLdValue(property_ld[0]);
					icsnp.setCutoff(Float.parseFloat(property_ld[1]));
					}
				}
							
					
				if(temp[0].contains("Distance")){
					if(property.equals("")){
					System.out.println("You have used the default distance: 200.");
					icsnp.setDistance(200);
					}
					else{
					// Integer.parseInt throws on anything but an integer. setDistance then caps
					// the number or rejects it.
					icsnp.setDistance(Integer.parseInt(property));
				    }
				}
				
				if(temp[0].contains("Rule of mapping SNPs to genes")){
					if(property.equals("")){
					System.out.println("You have used the default rule of mapping SNPs to genes: within");
					icsnp.setMappingrule("within");
					}
					else{
					icsnp.setMappingrule(property);
					}
				}
				
				// A gene set is selected when its value contains "yes". Several can be selected,
				// since each call adds to a set instead of replacing it.
				if(temp[0].contains("KEGG")&&property.contains("yes")){
					icsnp.setGeneset("kegg");
				}
				
			    if(temp[0].contains("BioCarta")&&property.contains("yes")){
					icsnp.setGeneset("biocart");
				}
					
					
				if(temp[0].contains("GO biological process")&&property.contains("yes")){
					icsnp.setGeneset("gobp");
				}
						
				if(temp[0].contains("GO molecular function")&&property.contains("yes")){
					icsnp.setGeneset("gomf");
						}
			    
				// The minimum, maximum and FDR values are kept as text and are not checked here.
				if(temp[0].contains("Minimum")){
					if(property.equals("")){
			        System.out.println("You have used the default minimum number of genes :5");
			        icsnp.setMin("5");
			        }
			        else{
			        icsnp.setMin(property);
			        }
					}
				       
				if(temp[0].contains("Maximum")){
					if(property.equals("")){
				    System.out.println("You have used the default maxmum number of genes :100");
				    icsnp.setMax("100");
				    }
				    else{
				    icsnp.setMax(property);
				    }
					}
				       
				if(temp[0].contains("FDR cutoff")){
					if(property.equals("")){
				    System.out.println("You have used the default FDR cutoff for PBA: 0.05");
				    icsnp.setFdr("0.05");
				    }
				    else{
				    icsnp.setFdr(property);
				    }
					}
				      }
			br_configureFile.close();
							
							
			//send object
			ICSNPathwaySender is = new ICSNPathwaySender();
			// Results go to the configuration file's directory: its absolute path is cut just
			// after the last separator, so "/data/cfg.properties" gives "/data/".
			is.icsnpSender(icsnp, configurationFile.getAbsolutePath().substring(0, configurationFile.getAbsolutePath().lastIndexOf(File.separator)+1));
			
				}
			 catch (Exception e) {
				// Any exception thrown while parsing lands here, is printed, and main ends without
				// sending the job.
				e.printStackTrace();
					}
				}
			}

/*
 * Maps a raw sum for one of eleven index scales to its norm values: index score, percent rank, and
 * 90 and 95 percent confidence bounds. At run time, getIndexValue loads the table once from the
 * serialized resource norms/index.ser through initScales. The main method instead parses the
 * tab-separated text norm files with parseScales and writes the resulting array to index.ser in
 * the working directory. Both load paths share the init flag.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.WISC5;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class IndexTable {
	
	/**
	 * One map per index scale, in the order of the file list in parseScales; keys are sums as
	 * Integer and values are IndexValue.
	 */
	private static HashMap[] indexScale=new HashMap[11];
			
	private static boolean init=false;

	public static IndexValue getIndexValue(int index, int sum) {
		try {
			if(!init) {initScales();}
			// A copy is handed out so callers can change it without touching the shared table. An
			// unknown sum, a scale number outside 0 to 10, or an unloaded table throws here and
			// ends in the catch.
			IndexValue iv=((IndexValue)indexScale[index].get(sum)).clone();
			if(iv==null) {throw new Exception("Wert nicht gefunden");}
			iv.setSumm(sum);
			return iv;
		}
		catch(Exception e) {
			System.err.println("Error in IndexTable, Test "+index+", sum "+sum);
			Toolkit.getDefaultToolkit().beep();
			e.printStackTrace();
			// On any failure the caller still gets an empty IndexValue carrying the requested sum,
			// after a beep and a console message.
			IndexValue i=new IndexValue();
			i.setSumm(sum);
			return i;
		}
	}
	
	
	private static void parseScales() {
		
		String scale[]={
		"index_sv.txt", 
		"index_vrv.txt", 
		"index_fs.txt", 
		"index_agd.txt", 
		"index_vg.txt", 
		"index_gesamt.txt", 
		"index_qs.txt", 
		"index_aagd.txt", 
		"index_nvi.txt", 
		"index_afi.txt", 
		"index_kli.txt"};
		
		for(int i=0;i<indexScale.length;i++) {
			
			indexScale[i]=new HashMap();
			
			String normFile="resources/norms/"+scale[i];
			// A missing file is only reported here; the read below is still attempted.
			if(!new File(normFile).exists()) {
				JOptionPane.showMessageDialog(null, 
						"Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\n"+
						"Die Normtabelle "+normFile+" existiert nicht.", 
						"Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			}
			String content=FileUtil.readText(new File(normFile));
			
			try {
				String[] data=content.split("\r\n");
				for(int k=0;k<data.length;k++) {
					// Only lines with more than four tab-separated fields are parsed: sum, index,
					// 90% range "min-max", 95% range and percent rank. Shorter lines, such as
					// headings, are skipped.
					if(data[k].split("\t").length>4) {
						String[] values=data[k].split("\t");
						
						String[] ci90=values[2].split("-");
						String[] ci95=values[3].split("-");
						
						// a "<" or ">" in the line marks the percent rank as a bound
						int modificator=0;

						// For example, the line "130\t120\t112-125\t110-127\t>90" gives
						// modificator 1 and, once the sign is stripped below, a percent rank of
						// 90.
						if(data[k].indexOf("<")>-1) {modificator=-1;}
						else if(data[k].indexOf(">")>-1) {modificator=1;}
						
						try {
							indexScale[i].put(Integer.parseInt(values[0]), 
									new IndexValue(
															Integer.parseInt(values[0]), 
															Integer.parseInt(values[1]), 
															modificator, 
															Float.parseFloat(values[4].replaceAll(">", "").replaceAll("<", ""))
															,Integer.parseInt(ci90[0])
															,Integer.parseInt(ci90[1])
															,Integer.parseInt(ci95[0])
															,Integer.parseInt(ci95[1])
															));
						} catch(Exception e) {
							// A malformed line is skipped and reported with its 1-based line
							// number; the rest of the file still loads.
							e.printStackTrace();
							System.err.println("Error in file "+normFile+", line "+(k+1));
						}
					}
					
				}
			
				
			}
			catch(Exception e) {
				
				e.printStackTrace();
				
				JOptionPane.showMessageDialog(null, 
						"Fehler in Datei norms"+File.separator+normFile+".", 
						"Fehler in Normtabelle", JOptionPane.ERROR_MESSAGE);
			}
			
		}

		// Set even when some files or lines failed to parse.
		init=true;
		
	}
	
	public static void initScales() {
        try {
        	   ObjectInputStream in=new ObjectInputStream(WISC5.class.getResourceAsStream("norms/index.ser"));
        	   // Replaces the whole array, so any maps built earlier by parseScales are discarded.
        	   indexScale=(HashMap[])in.readObject();
        	   
        	   in.close();
        	   
        	   // Only reached after a full read; on failure init stays false and the next
        	   // getIndexValue tries again.
        	   init=true;
           } catch (Exception e) {
        	   JOptionPane.showMessageDialog(null, 
            		   "Beim Einlesen der Normdaten der Untertests ist ein Fehler aufgetreten.\n"+
                       "Fehlercode: "+e.getMessage(), 
                       "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
               
               e.printStackTrace();
           }
		
	}
	
	public static void main(String[] args) {
		
		parseScales();
		try {
	 	   ObjectOutputStream out=new ObjectOutputStream(new FileOutputStream("index.ser"));
	 	   out.writeObject(indexScale);
	 	   out.close();
	    } catch(Exception e) {e.printStackTrace();}
		
	}
	
}

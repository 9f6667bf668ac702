/*
 * Looks up norm thresholds for the difference between two scale scores, keyed by scale (0 or 1),
 * an age band and a sub scale. Both static tables are filled lazily on the first public call by
 * reading two serialized arrays from the classpath resource norms/difference.ser next to WISC5.
 * Until that read succeeds the init flag stays false, so each call tries again and shows the error
 * dialog again. Each public method folds age into one of six bands the same way, and answers -1 or
 * false for age 3 or for any index outside the arrays.
 */
package de.valmevel.wisc5.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wisc5.WISC5;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.JOptionPane;

public class DifferenceTable implements Serializable {

	private static final long serialVersionUID = -5023324634175748495L;
	
	/**
	 * Critical differences per [scale][age band][sub scale]; an empty norm cell is stored as -1.
	 */
	private static int[][][] significance=new int[2][6][5];
	
	/**
	 * Three ascending base-rate thresholds per cell: slot 0 stands for .10, slot 1 for .05 and
	 * slot 2 for .01 in getFrequency.
	 */
	private static int[][][][] frequency=new int[2][6][5][3];
	
	private static boolean init=false;
	
	
	private static void deserializeIndex() {
        try {
           ObjectInputStream in=new ObjectInputStream(WISC5.class.getResourceAsStream("norms/difference.ser"));
           // The two readObject calls must stay in this order, because the arrays are read back in
           // sequence from one stream.
           significance=(int[][][])in.readObject();
           frequency=(int[][][][])in.readObject();
           
           in.close();
           
           init=true;
        } catch (Exception e) {
           JOptionPane.showMessageDialog(null, 
        		   "Beim Einlesen der Normdaten der Untertests (difference.ser) ist ein Fehler aufgetreten.\n"+
                   "Fehlercode: "+e.getMessage(), 
                   "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
           
           e.printStackTrace();
        }
     }
	
	/**Get the significant value for given test and age. 
	 */
	public static int getSignificance(int age, int scale, int subScale) {
		
		if(!init) {deserializeIndex();}
		
		if(age==3) {return -1;}
		
		int index=0;
		
		// Ages 4, 5 and 6 get bands 0 to 2, ages 7 to 9 band 3, and ages 10 to 12 band 4; every
		// other age, including those below 3 or above 12, falls into band 5. For example, age 8,
		// scale 0 and sub scale 2 read significance[0][3][2].
		if(age>3&&age<7) {index=age-4;}
		else if(age>=7&&age<=9) {index=3;}
		else if(age>=10&&age<=12) {index=4;}
		else {index=5;}
		
		try {
			return significance[scale][index][subScale];	
		} catch(Exception e) {return -1;}
		
	}
	
	public static boolean isSignificant(int age, int scale, int subScale, float difference) {
		
		if(!init) {deserializeIndex();}
		
		// Only the size of the difference counts, so -4.5 and 4.5 give the same answer.
		if(difference<0) {difference*=-1;}
		
		
		if(age==3) {return false;}
		
		int index=0;
		
		if(age>3&&age<7) {index=age-4;}
		else if(age>=7&&age<=9) {index=3;}
		else if(age>=10&&age<=12) {index=4;}
		else {index=5;}
		
		try {
			// A difference equal to the critical value already counts as significant.
			if(difference>=significance[scale][index][subScale]) {return true;}
			else {return false;}	
		} catch(Exception e) {return false;}
		
	}

	/**Get the base rate for given 
	 * score for given test and age. 
	 */
	public static float getFrequency(int age, int scale, int subScale, float difference) {
		
		if(!init) {deserializeIndex();}
		
		float diff=difference;
		
		if(diff<0) {diff*=-1;}
		
		// Unlike getSignificance, this method checks the scale explicitly; other out-of-range
		// indices still end in the catch.
		if(scale<0||scale>1) {return -1;}
		
		if(age==3) {return -1;}
		
		int index=0;
		
		if(age>3&&age<7) {index=age-4;}
		else if(age>=7&&age<=9) {index=3;}
		else if(age>=10&&age<=12) {index=4;}
		else {index=5;}
		
		try {
			
			// The thresholds are checked from the strictest down, so the smallest rate that
			// applies wins. With thresholds 3, 5 and 7, a difference of 6 passes slot 1 and
			// returns .05, while a difference of 2 returns -1.
			if(diff>=frequency[scale][index][subScale][2]) {return .01f;}
			else if(diff>=frequency[scale][index][subScale][1]) {return .05f;}
			else if(diff>=frequency[scale][index][subScale][0]) {return .10f;}
			else {return -1;}	
		} 
		catch(Exception e) {return -1;}
		
	}
	
	private void initSubScales() {
		
		String[] file={
				"resources"+File.separator+"norms"+File.separator+"d7a.txt",
				"resources"+File.separator+"norms"+File.separator+"d7b.txt"
		};
		
		for(int i=0;i<file.length;i++) {
			
			File f=new File(file[i]);
			
			String subtestText=FileUtil.readText(f);
			
			String[] lines=subtestText.split("\r\n");
			
			for(int j=4;j<lines.length;j++) {
				
				String[] cells=lines[j].split("\t");
				
				
				for(int k=1, nr=0;k<cells.length;k+=4) {
					
					if(cells[k].length()>0) {significance[i][nr][j-4]=Integer.parseInt(cells[k]);}
					else {significance[i][nr][j-4]=-1;}
					
					if(cells[k+1].length()>0) {frequency[i][nr][j-4][0]=Integer.parseInt(cells[k+1]);}
					else {frequency[i][nr][j-4][0]=-1;}
					if(cells[k+2].length()>0) {frequency[i][nr][j-4][1]=Integer.parseInt(cells[k+2]);}
					else {frequency[i][nr][j-4][1]=-1;}
					if(cells[k+3].length()>0) {frequency[i][nr][j-4][2]=Integer.parseInt(cells[k+3]);}
					else {frequency[i][nr][j-4][2]=-1;}
					
					nr++;
					
				}
				
				
				
			}
			
		}
		
	}
	
}

package de.valmevel.wisc5.computation;

/**
 * Date arithmetic on int arrays of the form [year, month, day], with months counted as 30 days.
 */
public class AgeCalculator {

	/**
	 * Takes two date representations [year, month, day] and adds
	 * them. Days above 31 carry over into the month (as 30 days),
	 * months above 12 carry over into the year. The result is
	 * returned, whereas the source arrays are left unchanged.
	 * @param birth
	 * @param time
	 * @return the resulting date
	 */
	public static int[] addTime(int[] birth, int[] time){
		int[] target = new int[]{birth[0],birth[1],birth[2]};
		target[0] += time[0];
		target[1] += time[1];
		target[2] += time[2];
		
		// Only one carry step happens, so a day sum above 61 stays above 31.
		if(target[2] > 31){
			target[2]-=30;
			target[1]++;
		}
		
		if(target[1] > 12){
			target[1] -= 12;
			target[0]++;
		}
		
		return target;
	}
	
	
	/**
	 * Takes both birth date and test date in the format (YYYY,MM,DD) and computes the
	 * age of the subject at the time of the test
	 * 
	 * @param birthday The birth date in format (YYYY,MM,DD)
	 * @param testday The test date in format (YYYY,MM,DD)
	 * 
	 * @return the age at the time of the test in format int[]{YEARS,MONTHS,DAYS}
	 * @throws DateException 
	 */	
	public static int[] computeAge(int[]birthday, int[]testday) throws DateException{
			// The birthday and testday arrays passed in are modified when their day is 31.
			int[] age = new int[3];
			for(int i = 0; i<3; i++)
				age[i] = 0;
	
			// treat the 31st as the 30th (months count as 30 days)
			if(birthday[2] == 31)
				birthday[2] = 30;
			if(testday[2] == 31)
				testday[2] = 30;
			//compute age - just subtract
			age[0] = testday[0] - birthday[0];
			// Borrows a year when the test month is earlier, e.g. birth month 10 and test month 3
			// gives 3+12-10 = 5 months.
			if(birthday[1] > testday[1]){
				age[1] = testday[1]+12-birthday[1];
				age[0]--;
			}else{
				age[1] = testday[1]-birthday[1];
			}
			
			// Borrows a 30-day month, e.g. birth day 20 and test day 5 gives 5+30-20 = 15 days.
			if(birthday[2] > testday[2]){
				age[2] = testday[2]+30-birthday[2];
					age[1]--;
					// The day borrow can push months below zero, so a year is borrowed again.
					if(age[1]<0){
						age[1]+=12;
						age[0]--;
					}
			}else{
				age[2] = testday[2] - birthday[2];
			}
			
			// Only whole years are checked, so any age from 6 to 16 years and 11 months passes.
			if(age[0] < 6)
				throw new DateException("Das Alter der getesten Person liegt unter 6 Jahren. Für diesen Bereich ist der WISC5 nicht normiert.\n" +
						"Das berechnete Alter zum Testzeitpunkt beträgt "+age[0]+" Jahre, "+age[1]+" Monate und "+age[2]+" Tage. Bitte überprüfen Sie die Datumsangaben.");
			if(age[0] > 16)
				throw new DateException("Das Alter der getesteten Person liegt oberhalb des Bereichs, für den der WISC5 normiert ist.\n" +
					"Das berechnete Alter zum Testzeitpunkt beträgt "+age[0]+" Jahre, "+age[1]+" Monate und "+age[2]+" Tage. Bitte überprüfen Sie die Datumsangaben.");
			return age;
	}
	
	
	/**
	 * Day.month.year without zero padding, e.g. {2010, 3, 7} gives "7.3.2010".
	 */
	public static String getFormattedDate(int[] date){
		return (date[2]+"."+date[1]+"."+date[0]);
	}
	
}

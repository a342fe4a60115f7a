/*
 * Projects an insurance plan year by year and checks its limit rules, publishing the results
 * through a shared factor buffer. It covers premiums, account values under three settlement-rate
 * scenarios, protection costs and payouts for a main commodity and up to seven riders. run serves
 * one named result: if the buffer lacks it, a ProductCalculate is built and its calculate method
 * fills every per-year array. calculate then calls cheackRule and writes the arrays and flags into
 * the CommodityFactors buffer. Rate tables are read from each product's data hub, with VarSet,
 * VarSet2 and VarSet3 supplying gender and capped ages. The outer fields commodityFactors,
 * commodity and occupation are shared with the inner class, so run must set them before the
 * calculation is constructed.
 */
package gallalix.project.finance.test;

import java.math.BigDecimal;
import java.util.Map;

import gallalix.project.insurance.plan.Commodity;
import gallalix.project.insurance.plan.CommodityFactors;
import gallalix.project.insurance.plan.Input;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;

/**
 * Each instance answers for one buffer key, given at construction; commodityFactors and commodity
 * are reassigned on every run call.
 */
public class Test0048 implements Formula
{
	/**
	 * These two codes choose which flag getFengsu and getAmounts raise and which value table
	 * getValue returns.
	 */
	public static final int TYPE_ADDPREMIUM = 1;
	public static final int TYPE_PARTP = 2;

	CommodityFactors commodityFactors;
	Commodity commodity;
	/**
	 * Buffer key looked up by run and matched against the list of published result names.
	 */
	String name;
	/**
	 * Replaced in the ProductCalculate constructor by the insurant's OCCUPATION_CODE, which
	 * cheackRule tests by prefix and suffix.
	 */
	String occupation = "";

	public Test0048(String name)
	{
		this.name = name;
	}

	public Object run(Factors factors)
	{
		// Any failure here is printed and passed on, with the results of the failed run dropped.
		try
		{
			// The formula only works when evaluated with a CommodityFactors under "THIS". Any
			// other factors object fails the cast and fails the run.
			commodityFactors = (CommodityFactors)factors.get("THIS");
			commodity = commodityFactors.getCommodity();

			// A rider is redirected to its parent, so the projection is computed for the main
			// commodity that owns the riders.
			if (commodity.getParent() != null)
				commodity = commodity.getParent();
		    
			// A full projection is computed only when this key has no buffered value; later
			// requests for any key it wrote are answered from the buffer.
			if (commodityFactors.getBufferValue(name) == null)
				(new ProductCalculate()).calculate();
		}
		catch(Exception ed)
		{
			ed.printStackTrace();
			// The rule flags were reset to 0 before the calculation failed; left in the buffer,
			// they would read as every rule kept.
			commodityFactors.clearBuffer();
			throw new RuntimeException(ed);
		}

		// String.contains matches substrings of the joined list, so a name such as "RULE1" is
		// accepted too and returns whatever the buffer holds for it, or null if nothing was
		// written; names outside the list return null without a lookup.
		return ("AGE,PREMIUM,AMOUNT_AGEOFYEAR,AMOUNT_AGEOFYEAR_TWO,AGEOFYEAR,AGEOFYEAR_TWO,ADDPREMIUM," +
			   "HOSPITALCOST_FENS,HOSPITAL_FENS,ACCIDENTRISK,BADRISK,RISK_AMOUNT,CON,"+
			   "ACCUMULATIVEPREMIUM,STARTPREMIUM,MANAGERPERMIUM,COMEACCOUNTVALUE,HOLDPRIZERS,PARTVALUE,DIEPREMIUM,BADILLBASEPREMIUM," +
			   "MILDDISEASESBASEPREMIUN,DIEPROTECTIONCOST,ENDACCOUNTVALUE," +
			   "MILDDISEASESPROTECTIONCOST,BADILLPROTECTIONCOST,MILDDISEASESPAY,BADILLPAY,DIEPAY," +
			   "RULE001," +
			   "RULE01,RULE02,RULE002,RULE03,RULE003,RULE004,RULE04,RULE05,RULE06,RULE07,RULE08,RULE09," +
			   "RULE10,RULE11,RULE12,RULE13," +
			   "RULE014,RULE14,RULE15,RULE16,RULE17,RULE18,RULE19,RULE20,RULE21,RULE22,RULE23,RULE24,RULE25," +
			   "RULE26,CONDITIONAL.HOSPITALIZATIONPROTECTIONCOST,HOSPITALIZATIONMEDICALPROTECTIONCOST,RULE005").
	    	   contains(name) ? commodityFactors.getBufferValue(name) : null;
	}

	/**
	 * Starts from the base count fens[t][0] and walks the adjustment pairs in order, so the last
	 * entry whose start value minus 1 is at most age + t and whose count is not -1 wins. Example:
	 * age 30, t 5, adY {20, 36}, adA {4, 6} gives 35 >= 19 then 35 >= 35, so 6. adA must be at
	 * least as long as adY. A positive start value at or below the entry age raises AGEOFYEAR for
	 * TYPE_PARTP or AGEOFYEAR_TWO for TYPE_ADDPREMIUM.
	 */
	public double getFengsu(int age, int t, int[] adY, int[] adA, double fens[][], int type)
	{
		double result = fens[t][0];
		for (int i = 0; adY != null && i < adY.length; i++)
		{
			if (age + t >= adY[i] - 1 && adA[i] != -1)
			{
				result = adA[i];
			}

				if(adY[i] > 0 && age > adY[i] - 1)
				{
					if(type == TYPE_PARTP)
						commodityFactors.setBufferValue("AGEOFYEAR", new Integer(1));
					else if(type == TYPE_ADDPREMIUM)
						commodityFactors.setBufferValue("AGEOFYEAR_TWO", new Integer(1));
				}

		}
		return result;
	}

	/**
	 * Same override walk as getFengsu, but only positive amounts replace the base amounts[t][0].
	 * The flags are paired the other way round: TYPE_ADDPREMIUM raises AMOUNT_AGEOFYEAR and
	 * TYPE_PARTP raises AMOUNT_AGEOFYEAR_TWO.
	 */
	public double getAmounts(int age, int t, int[] adY, int[] adA, double amounts[][], int type)
	{
		double result = amounts[t][0];

		for (int i = 0; adY != null && i < adY.length; i++)
		{
			if (age + t >= adY[i] - 1 && adA[i] > 0)
				result = adA[i];

			if(adY[i] > 0 && age > adY[i] - 1)
			{
				if(type == TYPE_ADDPREMIUM)
					commodityFactors.setBufferValue("AMOUNT_AGEOFYEAR", new Integer(1));
				else if(type == TYPE_PARTP)
					commodityFactors.setBufferValue("AMOUNT_AGEOFYEAR_TWO", new Integer(1));
			}

		}
		return result;
	}
	/**
	 * Rounds to two decimals through Math.round, e.g. 3.14159 becomes 314 hundredths, which is
	 * 3.14.
	 */
	public double val00(double data){
		return Math.round(data*100)/100D;
	}

	/**
	 * Holds one projection run: the constructor snapshots inputs and resets flags, then calculate
	 * fills arrays indexed by policy year 0 to total - 1. Three-column arrays hold one column per
	 * settlement-rate scenario v.
	 */
	class ProductCalculate
	{
		/**
		 * Number of projected years, 105 - age; an entry age of 40 gives 65 rows. Every per-year
		 * array is sized by it.
		 */
		private int total;
		private int age;
		/**
		 * Paying period from Input.periodOf; years with index below it carry the regular premium.
		 */
		private int year;
		private int sex;
		private double temp_premium;
		private double temp_amount;
		private double temp_badAmount;
		private double temp_accidentAmount;
		private double temp_accidentMedicalAmount;
		private int[] addFenY1;
		private int[] addFenQ1;
		private int[] addFenY;
		private int[] addFenQ;
		private int[] adYear1;
		private int[] adAmount1;
		private int[] adYear2;
		private int[] adAmount2;
		private int[] apy;
		private int[] aye;
		private int[] apa;
		private int[] chy;
		private int[] cha;
		private int[] cha1;
		private int[] chy2;
		private int[] cha2; 
		private int[] ppy;
		private int[] pye;
		private int[] ppp;
		private int[] adjustYwj;
		private int[] adjustAwj;
		private int[] adjustAjq;
		private double specialHoldRatio;
		private int adDate = 2;
	    
		/**
		 * Running maxima over all years, published as RISK_AMOUNT, HOSPITAL_FENS,
		 * HOSPITALCOST_FENS, BADRISK and ACCIDENTRISK.
		 */
		private double riskAmount = 0;
        private double hospitalRisk = 0;
        private double hospitalCostRisk = 0;
        private double badRisk = 0;
        private double accidentRisk = 0;

		/**
		 * Indexed by jobRank - 1 and applied per 1000 of accident amount, so jobRank must lie from
		 * 1 to 6.
		 */
		private double[] rate3 = {1.2, 1.5, 1.8, 2.7, 4.2, 5.4};  //意外伤害保险的风险保险费率

		/**
		 * Year-end growth rates per scenario v for the wj part of the account; ratioJq gives the
		 * jq part no growth in scenario 0.
		 */
		private double[] ratioWj = {0.025, 0.045, 0.06};
		private double[] ratioJq = {0.0, 0.045, 0.06};
		//职业类别
		private int jobRank;
		//欲投保份数
		private double hospital_fen;
		private double hospitalCost_fen;

		private Commodity rider1;//0049 重大疾病
		private Commodity rider2;//0065 住院（按份）
		private Commodity rider3;//0063 住院费用 A
		private Commodity rider4;//0064 住院费用 B
		private Commodity rider5;//0050 意外
		private Commodity rider6;//0055 意外医疗
		private Commodity rider7;//0056 意外医疗

		/**
		 * After getRatio each year's entry is the wj share as a fraction from 0 to 1, and the jq
		 * share is 1 minus it.
		 */
		private double[][] adjustAdWj;
		private double[][] premium;
		private double[][] addPremium;
		private double[][] cumulativePremium;
		private double[][] startPremium;
		private double[][] comeAllPremium;
		private double[][] accidentAmount;
		private double[][] temp_acAmount;
		private double[][] policyManagementPremium;
		private double[][] comeWJHoldPrizes;
		private double[][] comeJQHoldPrizes;
		private double[][] holdPrizes;
		private double[][] partValue;
		private double[][] hospital_fens;
		private double[][] temp_hospital_fens;
		private double[][] temp_hospitalCost_fens;
		private double[][] hospitalCost_fens;

		/**
		 * temp_mainAmount holds the unchanged base amount for every year; mainAmount holds it
		 * after scheduled changes from cha and chy.
		 */
		private double[][] mainAmount;
	    private double[][] mldAmount;
		private double[][] temp_mainAmount;

		private double[][] hospitalizationProtectionCost;
		private double[][] accidentMedicalAmount;
		private double[][] temp_acMedicalAmount;

		private double[][] dieBasePremium;
		private double[][] dieAndAccidentBasePremium;
		private double[][] badAmount;
		private double[][] badIllBasePremium;
		private double[][] tenp_baAmount;
		private double[][] mildDiseasesBasePremium;

		/**
		 * Arrays with three columns keep a separate result for each settlement-rate scenario v.
		 */
		private double[][] dieProtectionCost;
		private double[][] diePay;
		private double[][] accidentPay;
		private double[][] dieAndAccidentPay;
		private double[][] dieAndAccidentProtectionCost;
		private double[][] mildDiseasesPay;
		private double[][] badIllPay;
		private double[][] badIllProtectionCost;
		private double[][] mildDiseasesProtectionCost;
		private double[][] accidentProtectionCost;
		private double[][] accidentMedicalProtectionCost;
		private double[][] hospitalizationMedicalProtectionCost;
		private double[][] hospitalizationCostProtectionCost;

		/**
		 * Account values are kept as wj and jq parts; year t's end values seed year t + 1's start
		 * values in the same scenario column.
		 */
		private double[][] startWjAccountValue;
		private double[][] startJqAccountValue;
		private double[][] startAccountValue;
		private double[][] endWjAccountValue;
		private double[][] endJqAccountValue;
		private double[][] endAccountValue;
		private double[][] comeWJHoldPrizeses;
		private double[][] comeJQHoldPrizeses;
		private double[][] mainTemp;

		/**
		 * Filled per year from the data hubs; an entry stays null if its rider is absent or the
		 * lookup fails.
		 */
		private BigDecimal[] rate;
		private BigDecimal[][] rate2;//0049
		private BigDecimal[] rate4;//0065
		private BigDecimal[][] rate5;//0063
		private BigDecimal[][] rate6;//0064

		/**
		 * Reads the outer commodity and commodityFactors, so it must only be created after run has
		 * set them.
		 */
		public ProductCalculate()
		{
			occupation = (String)commodity.getPlan().getInsurant().get("OCCUPATION_CODE");
			// CON starts at 0 and is raised below as soon as a hospital rider (0065, 0063 or 0064)
			// is present.
			commodityFactors.setBufferValue("RULE20", new Integer(0));//RULE20规则
			commodityFactors.setBufferValue("CON", new Integer(0));

			// getRider results may be null; later code checks for null before using a rider or its
			// rate arrays.
			rider1 = commodity.getRider("0049");
			rider2 = commodity.getRider("0065");
			rider3 = commodity.getRider("0063");
			rider4 = commodity.getRider("0064");
			rider5 = commodity.getRider("0050");
			rider6 = commodity.getRider("0055");
			rider7 = commodity.getRider("0056");

			// The plan's AGE factor is unboxed from an Integer, so a missing value throws here,
			// and run reports it.
			age = (Integer)commodity.getPlan().getFactors().get("AGE");
			sex = commodity.getPlan().getInsurant().getGenderCode();
			total = 105 - age;
			year = Input.periodOf(commodity.getPay());
			temp_premium = commodity.getPremium();
			temp_amount = commodity.getAmount();

			if (rider1 != null)
				temp_badAmount = rider1.getAmount();
			else
				temp_badAmount = 0;

			if (rider5 != null)
				temp_accidentAmount = rider5.getAmount();
			else
				temp_accidentAmount = 0;

			//职业类别
			jobRank = commodity.getPlan().getInsurant().getOccupationCategory("life");

			if (rider2 != null)
			{
				hospital_fen = rider2.getQuantity();
				commodityFactors.setBufferValue("CON", new Integer(1));	
			}
			else
				hospital_fen = 0;

			// When both 0063 and 0064 are attached, 0063 is used; the same precedence holds for
			// its adjustment arrays below. For the accident medical riders, 0055 wins over 0056.
			if (rider3 != null)
			{
				hospitalCost_fen = rider3.getQuantity();
				commodityFactors.setBufferValue("CON", new Integer(1));	
			}
			else if (rider4 != null)
			{
				hospitalCost_fen = rider4.getQuantity();
				commodityFactors.setBufferValue("CON", new Integer(1));	
			}
			else
				hospitalCost_fen = 0;

			if (rider6 != null)
				temp_accidentMedicalAmount = rider6.getAmount();
			else if (rider7 != null)
				temp_accidentMedicalAmount = rider7.getAmount();
			else
				temp_accidentMedicalAmount = 0;

			if (rider3 != null)
			{
				// Parallel arrays of start values and counts; either may be null, which getFengsu
				// and getAmounts treat as no adjustments.
				addFenY = (int[])rider3.getAdditional("add_ya");
				addFenQ = (int[])rider3.getAdditional("add_fa");
			}
			else if (rider4 != null)
			{
				addFenY = (int[])rider4.getAdditional("add_yb");
				addFenQ = (int[])rider4.getAdditional("add_fb");
			}

			if (rider2 != null)
			{
				addFenY1 = (int[])rider2.getAdditional("add_yc");//年，从1开始
				addFenQ1 = (int[])rider2.getAdditional("add_fc");//分
			}

			if (rider5 != null)
			{
				adYear1 = (int[])rider5.getAdditional("add_aaddy");
				adAmount1 = (int[])rider5.getAdditional("add_aadda");
			}

			if (rider6 != null)
			{
				adYear2 = (int[])rider6.getAdditional("add_aaddy");
				adAmount2 = (int[])rider6.getAdditional("add_aadda");
			}
			else if (rider7 != null)
			{
				adYear2 = (int[])rider7.getAdditional("add_aaddy");
				adAmount2 = (int[])rider7.getAdditional("add_aadda");
			}



			// Scheduled changes on the main commodity, each held as parallel arrays that the loops
			// index with the same j. Each value array must therefore be at least as long as its
			// year array.
			apy = (int[])commodity.getAdditional("add_year");	
			aye = (int[])commodity.getAdditional("add_year_end");
			apa = (int[])commodity.getAdditional("add_prm");
			chy = (int[])commodity.getAdditional("chg_year");
			cha = (int[])commodity.getAdditional("chg_sg_amt");
			cha1 = (int[])commodity.getAdditional("chg_zj_amt");
			chy2 = (int[])commodity.getAdditional("chg_year2");
			cha2 = (int[])commodity.getAdditional("chg_amt2"); 
			ppy = (int[])commodity.getAdditional("saw_year1");
			pye = (int[])commodity.getAdditional("saw_year2");
			ppp = (int[])commodity.getAdditional("saw_v");
			adjustYwj =(int[])commodity.getAdditional("wj_year");
			adjustAwj = (int[])commodity.getAdditional("wj_rate");
			adjustAjq = (int[])commodity.getAdditional("jq_rate");

			// Every per-year table gets exactly total rows, and the scenario tables get three
			// columns.
			rate = new BigDecimal[total];

			rate2 = new BigDecimal[total][2];

			rate4 = new BigDecimal[total];
			rate5 = new BigDecimal[total][2];
			rate6 = new BigDecimal[total][2];

			adjustAdWj = new double[total][1];
			premium = new double[total][1];
			addPremium = new double[total][1];
			cumulativePremium = new double[total][1];
			startPremium = new double[total][1];
			comeAllPremium = new double[total][1];
			accidentAmount = new double[total][1];
			temp_acAmount = new double[total][1];
			policyManagementPremium = new double[total][1];
			comeWJHoldPrizes = new double[total][1];
			comeJQHoldPrizes = new double[total][1];
			holdPrizes = new double[total][1];
			partValue = new double[total][1];
			hospital_fens = new double[total][1];
			temp_hospital_fens = new double[total][1];
			temp_hospitalCost_fens = new double[total][1];
			hospitalCost_fens = new double[total][1];

			mainAmount = new double[total][1];
	        mldAmount = new double[total][1];
			temp_mainAmount = new double[total][1];
			hospitalizationProtectionCost = new double[total][3];
			accidentMedicalAmount = new double[total][1];
			temp_acMedicalAmount = new double[total][1];

			dieBasePremium = new double[total][1];
			dieAndAccidentBasePremium = new double[total][1];
			badAmount = new double[total][1];
			badIllBasePremium = new double[total][1];
			tenp_baAmount = new double[total][1];
			mildDiseasesBasePremium = new double[total][1];

			dieProtectionCost = new double[total][3];
			diePay = new double[total][3];
			accidentPay = new double[total][3];
			dieAndAccidentPay = new double[total][3];
			dieAndAccidentProtectionCost = new double[total][3];
			mildDiseasesPay = new double[total][3];
			badIllPay = new double[total][3];
			badIllProtectionCost = new double[total][3];
			mildDiseasesProtectionCost = new double[total][3];
			accidentProtectionCost = new double[total][3];
			accidentMedicalProtectionCost = new double[total][3];
			hospitalizationMedicalProtectionCost = new double[total][3];
			hospitalizationCostProtectionCost = new double[total][3];

			startWjAccountValue = new double[total][3];
			startJqAccountValue = new double[total][3];
			startAccountValue = new double[total][3];
			endWjAccountValue = new double[total][3];
			endJqAccountValue = new double[total][3];
			endAccountValue = new double[total][3];
			comeWJHoldPrizeses = new double[total][1];
			comeJQHoldPrizeses = new double[total][1];
			mainTemp = new double[total][1];

			// Every rule flag starts at 0 so that cheackRule only needs to raise the ones that
			// fail; RULE20 was reset earlier.
			commodityFactors.setBufferValue("CONDITIONAL", new Integer(0));	

			commodityFactors.setBufferValue("RULE01", new Integer(0));
			commodityFactors.setBufferValue("RULE001", new Integer(0));
			commodityFactors.setBufferValue("RULE02", new Integer(0));
			commodityFactors.setBufferValue("RULE002", new Integer(0));
			commodityFactors.setBufferValue("RULE03", new Integer(0));
			commodityFactors.setBufferValue("RULE003", new Integer(0));
			commodityFactors.setBufferValue("RULE04", new Integer(0));
			commodityFactors.setBufferValue("RULE004", new Integer(0));
			commodityFactors.setBufferValue("RULE005", new Integer(0));
			commodityFactors.setBufferValue("RULE05", new Integer(0));
			commodityFactors.setBufferValue("RULE06", new Integer(0));
			commodityFactors.setBufferValue("RULE07", new Integer(0));
			commodityFactors.setBufferValue("RULE08", new Integer(0));
			commodityFactors.setBufferValue("RULE09", new Integer(0));
			commodityFactors.setBufferValue("RULE10", new Integer(0));
			commodityFactors.setBufferValue("RULE11", new Integer(0));
			commodityFactors.setBufferValue("RULE12", new Integer(0));
			commodityFactors.setBufferValue("RULE13", new Integer(0));
			commodityFactors.setBufferValue("RULE14", new Integer(0));
			commodityFactors.setBufferValue("RULE014", new Integer(0));
			commodityFactors.setBufferValue("RULE15", new Integer(0));
			commodityFactors.setBufferValue("RULE16", new Integer(0));
			commodityFactors.setBufferValue("RULE17", new Integer(0));
			commodityFactors.setBufferValue("RULE18", new Integer(0));
			commodityFactors.setBufferValue("RULE19", new Integer(0));
			commodityFactors.setBufferValue("RULE21", new Integer(0));
			commodityFactors.setBufferValue("RULE22", new Integer(0));
			commodityFactors.setBufferValue("RULE23", new Integer(0));
			commodityFactors.setBufferValue("RULE24", new Integer(0));
			commodityFactors.setBufferValue("RULE25", new Integer(0));
			commodityFactors.setBufferValue("RULE26", new Integer(0));

			// Reset here because getFengsu and getAmounts only ever set these flags to 1 during
			// calculate.
			commodityFactors.setBufferValue("AGEOFYEAR", new Integer(0));
			commodityFactors.setBufferValue("AGEOFYEAR_TWO", new Integer(0));
			commodityFactors.setBufferValue("AMOUNT_AGEOFYEAR", new Integer(0));
			commodityFactors.setBufferValue("AMOUNT_AGEOFYEAR_TWO", new Integer(0));
		}

		/**
		 * A single pass over policy years in which year i reads year i - 1 values, including
		 * dieBasePremium, cumulativePremium and the end account values. The years must therefore
		 * be processed in ascending order before cheackRule runs.
		 */
		public void calculate()
		{

			for (int i = 0; i < total; i++)
			{
				// Seeded with 100 because getRatio uses this entry as its default and divides by
				// 100. With no wj or jq adjustments the share is 1 and all credited premium goes
				// to the wj part.
				adjustAdWj[i][0] = 100;
				temp_mainAmount[i][0] = temp_amount;
				tenp_baAmount[i][0] = temp_badAmount;

				if (rider5 != null)
					temp_acAmount[i][0] = temp_accidentAmount;
				if (rider6 != null || rider7 != null)
					temp_acMedicalAmount[i][0] = temp_accidentMedicalAmount;

				if (rider2 != null)
					temp_hospital_fens[i][0] = hospital_fen;
				if (rider3 != null || rider4 != null)
					temp_hospitalCost_fens[i][0] = hospitalCost_fen;

				// A failed lookup is printed and skipped, leaving that year's rate null; the later
				// doubleValue call on it then throws, which run reports and rethrows.
				try
				{
					// VarSet passes gender and the attained age age + i capped at 80; only the
					// first cell of the RATE table is used.
					BigDecimal[][] result = (BigDecimal[][])((Map)commodity.getProduct().getDataHub().run(new VarSet(sex, age, i))).get("RATE");
					rate[i] = result[0][0];
					
					if (rider1 != null)//0049
					{
                        // VarSet3 caps the attained age at 90 and the table supplies two rates:
                        // critical illness in column 0 and mild disease in column 1.
                        result = (BigDecimal[][])((Map)rider1.getProduct().getDataHub().run(new VarSet3(sex, age, i))).get("DATA");
						rate2[i][0] = result[0][0];
						rate2[i][1] = result[0][1];
					}
					if (rider2 != null)//0065
					{
                        // VarSet2 looks up age + 1 + i capped at 65, without gender.
                        result = (BigDecimal[][])((Map)rider2.getProduct().getDataHub().run(new VarSet2(age, i))).get("DATA");
						rate4[i] = result[0][0];
					}
					if (rider3 != null)//0063
					{
						result = (BigDecimal[][])((Map)rider3.getProduct().getDataHub().run(new VarSet2(age, i))).get("DATA");
						rate5[i][0] = result[0][0];
						rate5[i][1] = result[0][1];
					}
					if (rider4 != null)//0064
					{
						result = (BigDecimal[][])((Map)rider4.getProduct().getDataHub().run(new VarSet2(age, i))).get("DATA");
						rate6[i][0] = result[0][0];
						rate6[i][1] = result[0][1];
					}
				}
				catch(Exception ed)
				{
					ed.printStackTrace();
				}

				adjustAdWj[i][0] = getRatio(i, adjustYwj, adjustAwj, adjustAjq);
				// The running maximum of these yearly amounts becomes RISK_AMOUNT.
				mainAmount[i][0] = getAmount(i, cha, chy, temp_mainAmount);

				riskAmount = riskAmount > mainAmount[i][0] ? riskAmount : mainAmount[i][0];

				badAmount[i][0] = getAmount(i, cha1, chy, tenp_baAmount);
				badRisk = badRisk > badAmount[i][0] ? badRisk : badAmount[i][0];
                mldAmount[i][0] = badAmount[i][0]*0.2;

				// Hospital units use TYPE_ADDPREMIUM, so an early start value raises
				// AGEOFYEAR_TWO; hospital cost units below use TYPE_PARTP and raise AGEOFYEAR.
				hospital_fens[i][0] = getFengsu(age, i, addFenY1, addFenQ1, temp_hospital_fens, TYPE_ADDPREMIUM);

				hospitalRisk = hospitalRisk > hospital_fens[i][0] ? hospitalRisk : hospital_fens[i][0];

				hospitalCost_fens[i][0] = getFengsu(age, i, addFenY, addFenQ, temp_hospitalCost_fens, TYPE_PARTP);

				hospitalCostRisk = hospitalCostRisk > hospitalCost_fens[i][0] ? hospitalCostRisk : hospitalCost_fens[i][0];

				//66岁起意外保额为0
				accidentAmount[i][0] = (age + i < 66) ? getAmounts(age, i, adYear1, adAmount1, temp_acAmount, TYPE_ADDPREMIUM) : 0;

				accidentRisk = accidentRisk > accidentAmount[i][0] ? accidentRisk : accidentAmount[i][0];
				// Accident medical amounts have no age-66 cut-off here; the related costs are
				// zeroed after 66 further down.
				accidentMedicalAmount[i][0] = getAmounts(age, i, adYear2, adAmount2, temp_acMedicalAmount, TYPE_PARTP);

				//缴费期限
				if (i < year)
					premium[i][0] = temp_premium;
				else
					premium[i][0] = 0;

				// The additional premium for policy year i is the apa entry of the first apy..aye
				// range containing it, or 0.
				addPremium[i][0] = getValue(i, apy, aye, TYPE_ADDPREMIUM);
				cumulativePremium[i][0] = getAccumulativePremium(i);
				// The full credited amount (wj plus jq) for the year, which startPremium subtracts
				// from the money paid.
				comeAllPremium[i][0] = calculateComePremium(i, 2);


				//管理费
				policyManagementPremium[i][0] = 60;
				// Part of the payment not credited to the account. Example, year 0 with premium
				// 10000 and no additions: credited is 0.5 * 6000 + 4000 * 0.95 = 6800, so 3200
				// remains.
				startPremium[i][0] = premium[i][0] + addPremium[i][0] - comeAllPremium[i][0];

				//持续奖金计算
				if (i >= 3 && i < year)
				{
					// From index 3 up to the end of the paying period, 2% of the regular premium
					// is added and split by the wj share. Example: premium 10000 with share 0.6
					// gives 120 wj and 80 jq.
					comeWJHoldPrizes[i][0] = premium[i][0]    *  0.02      *    adjustAdWj[i][0];
					comeJQHoldPrizes[i][0] = premium[i][0]    *  0.02      *    (1 - adjustAdWj[i][0]);
				}
				else
				{
					comeWJHoldPrizes[i][0] = 0;
					comeJQHoldPrizes[i][0] = 0;
				}
				//计算持续奖金
				holdPrizes[i][0] = comeWJHoldPrizes[i][0] + comeJQHoldPrizes[i][0];
				// Withdrawals are looked up by attained age, unlike additional premiums, which use
				// the policy year.
				partValue[i][0] = getValue(i, ppy, pye, TYPE_PARTP);
				// The death base is floored at 1000. Year 0 is main amount + additional premium -
				// withdrawal; later years carry the previous base plus the change in main amount.
				// Example: previous 100000, unchanged amount, 5000 added, nothing withdrawn gives
				// 105000.
				if (i == 0)
				{
					dieBasePremium[i][0] = mainAmount[i][0] + addPremium[i][0] - partValue[i][0] > 1000 ? mainAmount[i][0] + addPremium[i][0] - partValue[i][0] : 1000;
					if (rider1 != null)
					{
						badIllBasePremium[i][0] = badAmount[i][0] + addPremium[i][0] - partValue[i][0] > 1000 ? badAmount[i][0] + addPremium[i][0] - partValue[i][0] : 1000;
						mildDiseasesBasePremium[i][0] = badIllBasePremium[i][0] * 0.2;
					}
					else
					{
						badIllBasePremium[i][0] = 0;
						mildDiseasesBasePremium[i][0] = 0;
					}
				}
				else
				{
					dieBasePremium[i][0] = dieBasePremium[i - 1][0] + (mainAmount[i][0] - mainAmount[i - 1][0]) + addPremium[i][0] - partValue[i][0] > 1000 ? dieBasePremium[i - 1][0] + (mainAmount[i][0] - mainAmount[i - 1][0]) + addPremium[i][0] - partValue[i][0] : 1000;
					if (rider1 != null)
					{
						badIllBasePremium[i][0] = badIllBasePremium[i - 1][0] + (badAmount[i][0] - badAmount[i - 1][0]) + addPremium[i][0] - partValue[i][0] > 1000 ? badIllBasePremium[i - 1][0] + (badAmount[i][0] - badAmount[i - 1][0]) + addPremium[i][0] - partValue[i][0] : 1000;
						mildDiseasesBasePremium[i][0] = badIllBasePremium[i][0] * 0.2;
					}
					else
					{
						badIllBasePremium[i][0] = 0;
						mildDiseasesBasePremium[i][0] = 0;
					}
				}

				// In a year where a change is scheduled, a positive cha1 amount resets the
				// critical illness base to that amount less withdrawals, floored at 1000. The mild
				// disease base is recomputed from the result either way.
				for (int j = 0; chy != null && j < chy.length; j++)
				{
					if (chy[j]-1 == i) 
					{
			            if (cha1[j] > 0)
						{
							badIllBasePremium[i][0] = cha1[j] - partValue[i][0] > 1000 ? cha1[j] - partValue[i][0] : 1000;
						}
						mildDiseasesBasePremium[i][0] = badIllBasePremium[i][0] * 0.2;
					}
				}
				// In a year that changes the main amount, the death base is reset to the new
				// amount, dropping earlier additions and withdrawals from it.
				if (isChgAmount(i, chy, cha))
					dieBasePremium[i][0] = mainAmount[i][0];
				// A snapshot of the final death base that cheackRule tests.
				mainTemp[i][0] = dieBasePremium[i][0];

				dieAndAccidentBasePremium[i][0] =  dieBasePremium[i][0] + accidentAmount[i][0];
				// Both calls return the same special bonus, split by the wj share.
				comeWJHoldPrizeses[i][0] = calculateSpe(i, specialHoldRatio) * adjustAdWj[i][0];
				comeJQHoldPrizeses[i][0] = calculateSpe(i, specialHoldRatio) * (1 - adjustAdWj[i][0]);

				//三种结算利率情形
				for (int v = 0; v < 3; v++)
				{
					// Must come before the sum below, and needs year i - 1's end values for the
					// same v.
					calculateStartAccountValue(i, v);
					startAccountValue[i][v] = startWjAccountValue[i][v] + startJqAccountValue[i][v];

					// At least 105% of the start account; calculatebadProtectionCost and RULE12
					// read it.
					diePay[i][v] = Math.max(startAccountValue[i][v] * 1.05, dieBasePremium[i][0]);

					if (age + i < 66)
						accidentPay[i][v] = accidentAmount[i][0];
					else
						accidentPay[i][v] = 0;

					// The sum at risk per 1000 times the yearly rate, rounded to cents. Example:
					// base 100000 and account 20000 give max(100000, 21000) - 20000 = 80000, so 80
					// times the rate.
					dieProtectionCost[i][v] = val00((Math.max( dieBasePremium[i][0], startAccountValue[i][v] * 1.05) - startAccountValue[i][v]) / 1000D * rate[i].doubleValue());
					if (rider1 != null)
					{
						//重大疾病保护成本
						badIllProtectionCost[i][v] = val00(calculatebadProtectionCost(i, v) / 1000D * rate2[i][0].doubleValue());
						//轻症成本
						mildDiseasesProtectionCost[i][v] = val00(badIllBasePremium[i][0] * 0.2 / 1000D * rate2[i][1].doubleValue());
					}

					if (rider5 != null && age + i < 66)
					{
						// Per-1000 rate by job rank. Example: rank 2 with an amount of 100000
						// gives 1.5 * 100 = 150.
						accidentProtectionCost[i][v] =  val00(rate3[jobRank - 1] * accidentAmount[i][0] / 1000D);
					}

				if(age + i < 66)
					accidentMedicalProtectionCost[i][v] = val00(calculateAccidentMedical(i, v));
				else
					accidentMedicalProtectionCost[i][v] = 0D;

				// The per-unit hospital rate times the year's units.
				if(rider2 != null && age + i < 66)
					hospitalizationMedicalProtectionCost[i][v] = val00(rate4[i].doubleValue() * hospital_fens[i][0]);
				else
					hospitalizationMedicalProtectionCost[i][v] = 0D;

				if(age + i < 66)
					hospitalizationCostProtectionCost[i][v] = val00(calculateHospitalCost(i, v));
				else
					hospitalizationCostProtectionCost[i][v] = 0D;

				// Combined value published as HOSPITALIZATIONPROTECTIONCOST, built from the
				// two-decimal costs before rounding.
				if(age + i < 66)
					hospitalizationProtectionCost[i][v] = accidentMedicalProtectionCost[i][v] + hospitalizationMedicalProtectionCost[i][v];
				else  
					hospitalizationProtectionCost[i][v] = 0D;
				// The year's costs are charged in proportion to each part's share of the start
				// account, and the management fee only to wj. The remainder grows at the scenario
				// rate, then the withdrawal is taken pro rata. A start account of 0 makes the
				// share 0/0, which yields NaN in double arithmetic.
				endWjAccountValue[i][v] = (startWjAccountValue[i][v] - policyManagementPremium[i][0] - (dieProtectionCost[i][v] + badIllProtectionCost[i][v] + mildDiseasesProtectionCost[i][v] + accidentProtectionCost[i][v] + accidentMedicalProtectionCost[i][v] + hospitalizationMedicalProtectionCost[i][v] + hospitalizationCostProtectionCost[i][v]) * (startWjAccountValue[i][v] / startAccountValue[i][v])) * (1 + ratioWj[v]) - partValue[i][0] * (startWjAccountValue[i][v] / startAccountValue[i][v]);
				endJqAccountValue[i][v] = (startJqAccountValue[i][v] - (dieProtectionCost[i][v] + badIllProtectionCost[i][v] + mildDiseasesProtectionCost[i][v] + accidentProtectionCost[i][v] + accidentMedicalProtectionCost[i][v] + hospitalizationMedicalProtectionCost[i][v] + hospitalizationCostProtectionCost[i][v]) * (startJqAccountValue[i][v] / startAccountValue[i][v])) * (1 + ratioJq[v]) - partValue[i][0] * (startJqAccountValue[i][v] / startAccountValue[i][v]);
				endAccountValue[i][v] = endWjAccountValue[i][v] + endJqAccountValue[i][v];

				//四舍五入
				dieProtectionCost[i][v] = Math.round(dieProtectionCost[i][v]);
				// Costs are rounded to whole units only after the end values were computed from
				// their two-decimal forms. -1 marks years whose end account is not positive.
				if(endAccountValue[i][v] > 0)
					badIllProtectionCost[i][v] = Math.max(Math.round(badIllProtectionCost[i][v]),0);
				else
					badIllProtectionCost[i][v] = -1;

				if(endAccountValue[i][v] > 0)
					mildDiseasesProtectionCost[i][v] = Math.max(Math.round(mildDiseasesProtectionCost[i][v]),0);
				else
					mildDiseasesProtectionCost[i][v] = -1;

				accidentProtectionCost[i][v] = Math.round	(accidentProtectionCost[i][v]);
				accidentMedicalProtectionCost[i][v] = Math.round(accidentMedicalProtectionCost[i][v]);
				hospitalizationMedicalProtectionCost[i][v] = Math.round(hospitalizationMedicalProtectionCost[i][v]);
				hospitalizationCostProtectionCost[i][v] = Math.round(hospitalizationCostProtectionCost[i][v]);

				// From here the value is a display total of hospital and hospital cost charges: -1
				// after attained age 66, when the account is negative or when the total is 0.
				if(age + i < 66)
					hospitalizationMedicalProtectionCost[i][v] += hospitalizationCostProtectionCost[i][v];
				else
					hospitalizationMedicalProtectionCost[i][v] = -1;

				if(endAccountValue[i][v] < 0)
					hospitalizationMedicalProtectionCost[i][v] = -1;
				if(hospitalizationMedicalProtectionCost[i][v] == 0) 
					hospitalizationMedicalProtectionCost[i][v] = -1;

				if(endAccountValue[i][v] > 0)
					dieAndAccidentProtectionCost[i][v] = Math.max(Math.round(dieProtectionCost[i][v] + accidentProtectionCost[i][v] + accidentMedicalProtectionCost[i][v]),0);
				else
					dieAndAccidentProtectionCost[i][v] = -1;

				// When the end account is exactly 0, neither branch runs and the entry stays 0.
				// Column 0 of accidentPay is used, which holds the same value in every column.
				if(endAccountValue[i][v] > 0.0D)
					dieAndAccidentPay[i][v] = Math.round(Math.max(endAccountValue[i][v] * 1.05, dieBasePremium[i][0]) + accidentPay[i][0]);
				else if(endAccountValue[i][v] < 0.0D)
					dieAndAccidentPay[i][v] = -1;

				if(endAccountValue[i][v] > 0)
					badIllPay[i][v] = Math.round(Math.max(endAccountValue[i][v] * 1.05, badIllBasePremium[i][0]));
				else if(endAccountValue[i][v] < 0)
					badIllPay[i][v] = -1;             

				//轻症，没有临界值
				if(endAccountValue[i][v] > 0)
					mildDiseasesPay[i][v] = (badIllBasePremium[i][0] > 1000D ? badIllBasePremium[i][0] : 1000D) * 0.2D;
				else if(endAccountValue[i][v] < 0)
					mildDiseasesPay[i][v] = -1;
				}
			}

			// Rules are checked after every year is filled, since several of them read later
			// years. The buffer then receives references to these arrays.
			cheackRule();
			commodityFactors.setBufferValue("AGE", new Integer(age));
			commodityFactors.setBufferValue("PREMIUM", premium);
			commodityFactors.setBufferValue("ADDPREMIUM", addPremium);
			commodityFactors.setBufferValue("ACCUMULATIVEPREMIUM", cumulativePremium);
			commodityFactors.setBufferValue("STARTPREMIUM", startPremium);
			commodityFactors.setBufferValue("MANAGERPERMIUM", policyManagementPremium);
			commodityFactors.setBufferValue("COMEACCOUNTVALUE", comeAllPremium);
			commodityFactors.setBufferValue("HOLDPRIZERS", holdPrizes);
			commodityFactors.setBufferValue("PARTVALUE", partValue);
			// The key DIEPROTECTIONCOST receives the combined death, accident and accident medical
			// cost; DIEPAY likewise receives dieAndAccidentPay.
			commodityFactors.setBufferValue("DIEPROTECTIONCOST", dieAndAccidentProtectionCost);
			commodityFactors.setBufferValue("MILDDISEASESPROTECTIONCOST", mildDiseasesProtectionCost);
			commodityFactors.setBufferValue("BADILLPROTECTIONCOST", badIllProtectionCost);
	            //死亡保额 dieAndAccidentBasePremium
			commodityFactors.setBufferValue("DIEPREMIUM", dieAndAccidentBasePremium);
			commodityFactors.setBufferValue("BADILLBASEPREMIUM", badIllBasePremium);
			commodityFactors.setBufferValue("MILDDISEASESBASEPREMIUN", mildDiseasesBasePremium); 
			commodityFactors.setBufferValue("ENDACCOUNTVALUE", endAccountValue);
			commodityFactors.setBufferValue("DIEPAY", dieAndAccidentPay);
			commodityFactors.setBufferValue("MILDDISEASESPAY", mildDiseasesPay);
			commodityFactors.setBufferValue("BADILLPAY", badIllPay);
			commodityFactors.setBufferValue("HOSPITALIZATIONPROTECTIONCOST", hospitalizationProtectionCost);
			commodityFactors.setBufferValue("HOSPITALIZATIONMEDICALPROTECTIONCOST", hospitalizationMedicalProtectionCost);
			commodityFactors.setBufferValue("RISK_AMOUNT", new Double(riskAmount));
			commodityFactors.setBufferValue("HOSPITAL_FENS", new Double(hospitalRisk));
			commodityFactors.setBufferValue("HOSPITALCOST_FENS", new Double(hospitalCostRisk));
			commodityFactors.setBufferValue("BADRISK", new Double(badRisk));
			commodityFactors.setBufferValue("ACCIDENTRISK", new Double(accidentRisk));
		}

		/**
		 * Starts from adjustAdWj[t][0] (100 as seeded) and lets the last entry whose start year is
		 * at most t + 1 and whose two rates sum to 100 win, then divides by 100. Example: Yadj
		 * {3}, Awj {60}, Ajq {40} at t = 2 gives 0.6.
		 */
		public double getRatio(int t, int[] Yadj, int[] Awj, int[] Ajq)
		{
			double result = adjustAdWj[t][0];
			for (int j = 0; Yadj != null && j < Yadj.length; j++)
			{
				if (t + 1 >= Yadj[j] && Awj[j] + Ajq[j] == 100)
					result = Awj[j];
			}
			return result / 100;
		}

		/**
		 * The last change whose start year is at most policy year t + 1 and whose amount is
		 * positive replaces the base amount; cha must be at least as long as chy.
		 */
		public double getAmount(int t, int[] cha, int[] chy, double[][] standardAmount)
		{
			double amount = standardAmount[t][0];
			for (int j = 0; chy != null && j < chy.length; j++)
			{
				if (t + 1 >= chy[j] && cha[j] > 0)
					amount = cha[j];
			}
			return amount;
		}

		//该保单年度是否有保额变更
		private boolean isChgAmount(int year, int[] chy, int[] years)
		{
			if(years != null)
			{
				boolean bPrm = false;
				for (int j = 0; years!= null && j < years.length; j++)
				{
					if(year + 1 == chy[j])
						bPrm = true;
				}
				return bPrm;
			}
			else
				return false;
		}


		/**
		 * Rule flags are mostly only raised to 1. RULE20 and RULE07 are also written back to 0, so
		 * their final value depends on the order in which the years are visited.
		 */
		public void cheackRule()
		{
			// Both tests look at year 0 only: the death base against 20 and 5 times the first
			// premium, and against 120000.
			if (mainTemp[0][0] < premium[0][0] * 20)
			{
				commodityFactors.setBufferValue("RULE002", new Integer(1));
			}
			if (mainTemp[0][0] < premium[0][0] * 5 || mainTemp[0][0] < 120000)
			{
				commodityFactors.setBufferValue("RULE003", new Integer(1));
			}

			if (rider2 != null|| rider3 != null || rider4 != null)
				commodityFactors.setBufferValue("CONDITIONAL", new Integer(1));

			// Checks each year before attained age 18, in scenario 0 only.
			if(age < 18)
				for(int i2 = age;i2 < 18;i2++)
					if(diePay[i2 - age][0] > 100000)
						commodityFactors.setBufferValue("RULE12", new Integer(1));

			for(int j = 0;chy2 != null && j < chy2.length;j++)
			{
				// The change year must be an attained age from age + 1 up to age + total, or the
				// index falls outside badIllBasePremium.
				if(chy2[j] > 60)
					if(cha2[j] > badIllBasePremium[chy2[j] - age - 1][0])
						commodityFactors.setBufferValue("RULE11", new Integer(1));
			}

			if(commodity.getRider("0049") == null)
				commodityFactors.setBufferValue("RULE01", new Integer(1));
			for(int i = 0;i < total;i++)
			{
				if(i < year){                                
					if(badAmount[i][0] > 2000000)
						commodityFactors.setBufferValue("RULE26", new Integer(1));
				}
				if(age + i < 18)
				{
					if (hospitalCost_fens[i][0] > 5)
						commodityFactors.setBufferValue("RULE21", new Integer(1));
				}
				// Raised when hospital cost units fall outside 3 to 20, except when units are 0
				// while base units are not.
				if(hospitalCost_fens[i][0] < 3||hospitalCost_fens[i][0] > 20)
				{
					if(hospitalCost_fens[i][0] == 0 && temp_hospitalCost_fens[i][0] != 0)
						commodityFactors.setBufferValue("RULE20", new Integer(0));
					else
					commodityFactors.setBufferValue("RULE20", new Integer(1));
				}
				// When the base units are 0, the flag is written back to 0 if this year's units
				// lie within 3 to 20.
				if(temp_hospitalCost_fens[i][0] == 0)
				{
					for(int j = 0;j < hospitalCost_fens.length;j++)
					{
						if(hospitalCost_fens[i][0] >= 3 && hospitalCost_fens[i][0] <= 20)
							commodityFactors.setBufferValue("RULE20", new Integer(0));
					}
				}
				// Uses the entry age, not the attained age, so for entrants aged 3 to 17 every
				// year's death base is tested.
				if(age >= 3 && age <= 17)
				{
					if(mainTemp[i][0] < 30000)
						commodityFactors.setBufferValue("RULE17", new Integer(1));
				}
				if(mainTemp[i][0] % 1000 != 0)
						commodityFactors.setBufferValue("RULE001", new Integer(1));
				if(mainAmount[i][0] < 20000)
					commodityFactors.setBufferValue("RULE22", new Integer(1));
				if(mainTemp[i][0] >= 20000 && mainTemp[i][0] < 30000)
					commodityFactors.setBufferValue("RULE23", new Integer(1));
				if(mainTemp[i][0] >= 300000 && hospitalCost_fens[i][0] > 20)
					commodityFactors.setBufferValue("RULE25", new Integer(1));
				// Example: a death base of 100000 with 13 units gives 13 > 5 and (13 - 5) * 10000
				// = 80000 > 70000, so the flag is raised; with 12 units, 70000 is not above 70000
				// and 12 is not above 15, so it is not.
				if(mainTemp[i][0] > 30000 && mainTemp[i][0] < 300000 && hospitalCost_fens[i][0] > 5 && ((hospitalCost_fens[i][0] - 5) * 10000 > mainTemp[i][0] - 30000 || hospitalCost_fens[i][0] > 15))
					commodityFactors.setBufferValue("RULE24", new Integer(1));
				if(i < year && accidentAmount[i][0] != -1)		{
					if(accidentAmount[i][0] < 3000|| accidentAmount[i][0] % 1000 != 0)
						commodityFactors.setBufferValue("RULE07", new Integer(1));
					if(accidentAmount[i][0] > mainTemp[i][0] * 5)
						commodityFactors.setBufferValue("RULE06", new Integer(1));
				}
				// Tested in every year against the combined accident and main amount.
				if((occupation.startsWith("9000002")||occupation.endsWith("4099907")||occupation.endsWith("9000011")||occupation.endsWith("6071203")||occupation.startsWith("9000003") || occupation.startsWith("9000004") || occupation.startsWith("9000005") || occupation.startsWith("9000006") || occupation.startsWith("9000007") || occupation.startsWith("9000008") || occupation.startsWith("9000009") || occupation.startsWith("9000010") || occupation.startsWith("9000011")))
					if(accidentAmount[i][0] + mainAmount[i][0] > 500000)
						commodityFactors.setBufferValue("RULE005", new Integer(1));
				// Compares the initial amount with the premium times the entry-age multiplier, the
				// same in every year. Example: age 28 gives 90, so a 10000 premium flags amounts
				// above 900000. Ages under 18 or over 55 give 0, so any positive amount is
				// flagged.
				if(temp_amount > temp_premium * getResultRule03(age))
					commodityFactors.setBufferValue("RULE03", new Integer(1));
				if(i < year)
				{
					if(partValue[i][0] > 0)
						commodityFactors.setBufferValue("RULE04", new Integer(1));
					if(accidentMedicalAmount[i][0] > 200000)
						commodityFactors.setBufferValue("RULE16", new Integer(1));
					if(rider5 != null && accidentMedicalAmount[i][0] > accidentAmount[i][0] / 5)
						commodityFactors.setBufferValue("RULE15", new Integer(1));
					if(adYear2 != null && accidentMedicalAmount[i][0] > 0 &&(accidentMedicalAmount[i][0] < 3000 || accidentMedicalAmount[i][0] % 1000 != 0))
						commodityFactors.setBufferValue("RULE14", new Integer(1));
					else if(adYear2 == null && accidentMedicalAmount[i][0] < 3000 || accidentMedicalAmount[i][0] % 1000 != 0)
						commodityFactors.setBufferValue("RULE14", new Integer(1));
					if(mainTemp[i][0] < badIllBasePremium[i][0])
						commodityFactors.setBufferValue("RULE19", new Integer(1));

					for(int v = 0;v < 3;v++)
					if(partValue[i][0] > 0 && endAccountValue[i][v] < 1000)
						commodityFactors.setBufferValue("RULE02", new Integer(1));
				}
					// Only year 0 in scenario 0 is checked, on every pass of the loop.
					if(endAccountValue[0][0] < 0)
						commodityFactors.setBufferValue("RULE004", new Integer(1));
				// Runs only while the attained age j is at most 3, so it covers the years up to
				// age 3.
				for(int j = age + i;j <= 3;j++)
				{
					if(accidentAmount[j - age][0] > 20000)
						commodityFactors.setBufferValue("RULE05", new Integer(1));
				}

				// If the base accident amount for this year is 0, any year with an amount of at
				// least 3000 in whole thousands clears RULE07.
				if(temp_acAmount[i][0] == 0)
				{
					for(int j = 0;j < accidentAmount.length;j++)
					{
						if(accidentAmount[j][0] >= 3000 && accidentAmount[j][0] % 1000 == 0)
							commodityFactors.setBufferValue("RULE07", new Integer(0));
					}
				}
			}
		}

			//RULE03规则
			public int getResultRule03(int age)
			{
				// Multiplier by entry age band, from 100 at 18 to 25 down to 20 at 51 to 55; other
				// ages give 0.
				return age < 18 ? 0 : (age >= 18 && age <= 25 ? 100 : (age >= 26 && age <= 30 ? 90 : (age >= 31 && age <= 35 ? 70 : (age >= 36 && age <= 40 ? 60 : (age >= 41 && age <= 45 ? 50 : (age >= 46 && age <= 50 ? 40 : (age >= 51 && age <= 55 ? 20 : 0)))))));
			}

			/**
			 * 0063 takes precedence over 0064. The base rate covers 3 units and each further unit
			 * adds the second rate, so 5 units cost r0 + 2 * r1. The result is 0 with no units, a
			 * non-positive start account or an entry age above 66.
			 */
			public double calculateHospitalCost(int t, int k)
			{
				return (age <= 66 && startAccountValue[t][k] > 0) ? (rider3 != null ? (hospitalCost_fens[t][0] != 0 ? rate5[t][0].doubleValue() + (hospitalCost_fens[t][0] - 3) * rate5[t][1].doubleValue() : 0D) : (rider4 != null ? (hospitalCost_fens[t][0] != 0 ? rate6[t][0].doubleValue() + (hospitalCost_fens[t][0] - 3)  * rate6[t][1].doubleValue() : 0D) : 0D) ): 0D;
			}

			/**
			 * Rows are indexed by jobRank - 1, so the rank must be 1 to 4. The first rate covers
			 * 2000 and each further 1000 adds the second. Example: 0055, rank 1, amount 10000
			 * gives 17.8 + 4.5 * 8 = 53.8.
			 */
			public double calculateAccidentMedical(int i, int k)
			{
				//按职业类别的费率，0056 和 0055
				double[][] rider7Rates = new double[][]{{24, 6.1},{30, 7.7},{36, 9.2},{54, 13.8}};
				double[][] rider6Rates = new double[][]{{17.8, 4.5},{22.3, 5.7},{26.7, 6.8},{40.1, 10.2}};
				return age <= 66 && startAccountValue[i][k] > 0 ? (rider6 != null ? (accidentMedicalAmount[i][0] != 0 ? rider6Rates[jobRank - 1][0] + rider6Rates[jobRank - 1][1] * (accidentMedicalAmount[i][0] - 2000) / 1000D : 0D) : (rider7 != null ? (accidentMedicalAmount[i][0] != 0 ? rider7Rates[jobRank - 1][0] + rider7Rates[jobRank - 1][1] * (accidentMedicalAmount[i][0] - 2000) / 1000D : 0D ) : 0D) ): 0D;
			}

			/**
			 * With X = max(base, 1.05 * account), returns X - X / diePay * account, floored at 0.
			 * Example: base 100000, account 20000 and diePay 100000 give 80000.
			 */
			public double calculatebadProtectionCost(int i, int v)
			{
				return Math.max(Math.max(badIllBasePremium[i][0], startAccountValue[i][v] * 1.05) - Math.max(badIllBasePremium[i][0], startAccountValue[i][v] * 1.05)  / diePay[i][v] * startAccountValue[i][v], 0D);
			}

			//每满20个保单年度的特别奖金
			public double calculateSpe(int i, double speRatio)
			{
				// Pays premium * speRatio in years 20, 40, 60 and so on, and 0 otherwise.
				return (i >= 20 && i % 20 == 0) ? premium[i][0] * speRatio : 0D;
			}

			/**
			 * Year 0 starts with the credited premium and bonuses only; later years add the
			 * previous end value of the same scenario, which must already be computed.
			 */
			public void calculateStartAccountValue(int t, int v)
			{
				if(t == 0)
				{
			            startWjAccountValue[t][v] = calculateComePremium(t, 1) + comeWJHoldPrizes[t][0] + comeWJHoldPrizeses[t][0];
			            startJqAccountValue[t][v] = calculateComePremium(t, 3) + comeJQHoldPrizes[t][0] + comeJQHoldPrizeses[t][0];
				}
				else
				{
					startWjAccountValue[t][v] = calculateComePremium(t, 1) + endWjAccountValue[t - 1][v] + comeWJHoldPrizes[t][0] + comeWJHoldPrizeses[t][0];
					startJqAccountValue[t][v] = calculateComePremium(t, 3) + endJqAccountValue[t - 1][v] + comeJQHoldPrizes[t][0] + comeJQHoldPrizeses[t][0];
				}
			}
			//type=1->wj 2->wj+jq 3->jq
			public double calculateComePremium(int i, int type)
			{
				double comeInAccountRatio = 0.05;

				if(i < year)
				{
					if(i < 5)
					{
						switch(i)
						{
							case 0 : comeInAccountRatio = 0.5;break;
							case 1 : comeInAccountRatio = 0.25;break;
							case 2 : comeInAccountRatio = 0.15;break;
							case 3 : comeInAccountRatio = 0.1;break;
							case 4 : comeInAccountRatio = 0.1;break;
						}
					}
				}
				return type == 1 ? ((1 - comeInAccountRatio) * Math.min(6000, premium[i][0]) + Math.max(0, premium[i][0] - 6000) * 0.95 * adjustAdWj[i][0] + addPremium[i][0] * 0.95 * adjustAdWj[i][0]) : (type == 2 ? ((1 - comeInAccountRatio) * Math.min(6000, premium[i][0]) + Math.max(0, premium[i][0] - 6000) * 0.95 + addPremium[i][0] * 0.95) /* wj + jq */ : ((1 - comeInAccountRatio) * Math.min(6000, premium[i][0]) * 0D + Math.max(0, premium[i][0] - 6000) * 0.95 * (1 - adjustAdWj[i][0]) + addPremium[i][0] * 0.95 * (1 - adjustAdWj[i][0])));
			}

			//缴费期内的逻辑
			public double getAccumulativePremium(int year)
			{
				double cumulativePermium;
				if(year < this.year) {
					cumulativePermium = temp_premium * (year + 1);
					for (int j=0; j<=year; j++) {
						cumulativePermium += addPremium[j][0];
					}
				}else {
					cumulativePermium = cumulativePremium[year - 1][0] + addPremium[year][0];;
				}
				return cumulativePermium;
			}

			/**
			 * TYPE_PARTP shifts t to the attained age. The first inclusive range star - 1 to end -
			 * 1 containing t returns its apa or ppp value. Example: ppy {50}, pye {52}, ppp
			 * {3000}, age 40, t 10 gives 50, which lies in 49 to 51, so 3000.
			 */
			public double getValue(int t, int[] star, int[] end, int type)
			{
				if(type == TYPE_PARTP) {t = age + t;}
				if(star != null && end != null)
				{
					for(int j = 0;j < star.length;j++)
					{
						if(t >= star[j] - 1 && t <= end[j] - 1) {
							switch(type)
							{
							case TYPE_ADDPREMIUM : return apa[j];
							case TYPE_PARTP : return ppp[j];
							default : break;
							}
						}
					}
				}
				return 0D;
			}
		}

		/**
		 * Factor source for the main rate table: GENDER_CODE, AGE as age + period capped at 80,
		 * and 0 for any other key.
		 */
		private class VarSet implements Factors
		{
			private int sex;
			private int age;
			private int period;

			public VarSet(int sex, int age, int period)
			{
				this.sex = sex;
				this.age = age;
				this.period = period;
			}

			public Object get(String key)
			{
				return key.equals("GENDER_CODE") ? new Integer(sex) : 
					key.equals("AGE") ? (age + period > 80 ? new Integer(80) : new Integer(age + period)) : new Integer(0);

			}
		}

		private class VarSet2 implements Factors
		{
			private int age;
			private int period;

			public VarSet2(int age, int period)
			{
				// Stored one above the given age, so lookups use age + 1 + period, capped at 65 in
				// get; there is no gender key.
				this.age = age + 1;
				this.period = period;
			}

			public Object get(String key)
			{
				return key.equals("AGE") ? (age + period > 65 ? new Integer(65) : new Integer(age + period)) : new Integer(0);

			}
		}

		/**
		 * Like VarSet but with the attained age capped at 90, for the 0049 table.
		 */
		private class VarSet3 implements Factors
		{	
			private int sex;
			private int age;
			private int period;

			public VarSet3(int sex, int age,int period)
			{
				this.sex = sex;
				this.age = age;
				this.period = period;
			}

			public Object get(String key)
			{
				return key.equals("GENDER_CODE") ? new Integer(sex) :
					key.equals("AGE") ? (age + period > 90 ? new Integer(90) : new Integer(age + period)) : new Integer(0);

			}
		}
	}

package autotune;

import java.util.ArrayList;
import java.util.Collections;
import java.util.PriorityQueue;

/**
 * Estimates one pitch per frame. Pitch history and median statistics persist between calls, so one
 * instance follows one signal. averagePitch and numPitchesDetected are static and are shared by
 * all instances.
 */
class PitchDetector {

	public double totalTimeSpent;
	public double currentTime;
	
	// median heap used to find median energy & median zero crosses
	public MedianHeap energyList;
	public MedianHeap zeroCrossList;
	public MedianHeap peakAmpList;
	public boolean isVoiceFile;
	public static final int TOP_VOCAL_RANGE = 600;
	public static final int FLOOR_VOCAL_RANGE = 40;

	double zcUp = 750;
	double eLow = .000001;
	double paUp = 900000;
	double zcRatio = 10;
	double eRatio = 10;
	double paRatio = 10;
	private double currPitch;
	public double prevPitch;
	public Algorithm algorithm = Algorithm.NONE;
	
	// max number of candidates you want when determining pitches
	public static final int maxNumberOfCandidates = 10;
	
	public SignalSpectrum currentSignalSpectrum;
	
	// algorithm weight
	private double AVERAGE_WT = 0.5;
	private static final double FULL_AUTO_WT = 1.0;
	private static final double FFT_AUTO_WT = 0.25;
	private static final double HPS_WT = 0.25;
	private static final double HPS_CEP_WT = 1.25;
	/**
	 * A weight of 0 leaves every CEPSTRUM score at 0, and such a score never wins the final
	 * maximum.
	 */
	private static final double CEPSTRUM_WT = 0;
	private static final double AMDF_WT = 0.5;	
	private static final double PREV_PITCH_WT = 0.3;
	// 1 + .05946 is roughly the ratio of frequencies between 2 neighbor half steps
	// i.e. fl = 110Hz and fh = 1.0595 * fl
	private static final double HALF_STEP = .05946;
	// weight for neighbor pitch score aggregation
	private static final double NEIGHBOR_WT = 0.75; 
	
	private static double averagePitch = 0;
	private static double numPitchesDetected = 0;

	/**
	 * Constructor for PitchDetector. 
	 */
	public PitchDetector() {
		this.energyList = new MedianHeap();
		this.zeroCrossList = new MedianHeap();
		this.peakAmpList = new MedianHeap();
		prevPitch = 0;
	}

	public double pitchDetect(SignalSpectrum signal) {
		double start = System.currentTimeMillis();
		// Advances by half a window's duration in seconds.
		this.currentTime += (AutoTune.WINDOW_SIZE/(float) AutoTune.SAMPLE_RATE/2);
		// unvoiced frames keep the previous pitch
		if (isVoiceFile && numPitchesDetected > 10 && isUnvoiced(signal)) {
			// This branch is reached only for voice files after more than ten detections.
			// isUnvoiced also feeds the median statistics, so they gather data only from that
			// point on.
			prevPitch = currPitch;
		}
		else if (isVoiceFile && algorithm == Algorithm.NONE) {
			// run the two algorithms in parallel and combine their candidates
			ArrayList<AlgorithmCandidates> candidatesList = new ArrayList<AlgorithmCandidates>();
			AlgorithmThread t2 = new AlgorithmThread(signal, Algorithm.FULL_AUTOCORRELATE);
			AlgorithmThread t3 = null;
			
			// done because t3 is not used if isVoiceFile is false
			if (isVoiceFile) {
				t3 = new AlgorithmThread(signal, Algorithm.HPS_CEP);
			}
			
			if (isVoiceFile) {
				t3.start();
			}
			// t3 runs on its own thread while t2.run() executes on the calling thread, so both
			// algorithms run in parallel. The join must come before t3.scores is read.
			t2.run();
			
			try {
				if (isVoiceFile) {
					t3.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				// On interrupt the frame keeps the last pitch and updates no statistics.
				return currPitch;
			}
			
			// create list of all candidates from both algorithms. 
			candidatesList.add(new AlgorithmCandidates(t2.scores, Algorithm.FULL_AUTOCORRELATE));
			
			if (isVoiceFile) {
				candidatesList.add(new AlgorithmCandidates(t3.scores, Algorithm.HPS_CEP));
			}
			
			double p = findBestCandidatePitch(candidatesList, prevPitch);

			// current is now previous (if p == currPitch, then prevPitch == currPitch -> that's desired). 
			// check if in vocal range
			if (isVoiceFile && p < TOP_VOCAL_RANGE && p > FLOOR_VOCAL_RANGE) {
				prevPitch = currPitch;
				currPitch = p;
			}
			// if instrument, no need to check
			else if (!isVoiceFile){
				prevPitch = currPitch;
				currPitch = p;
			}
			else {
				// Out-of-range results, including 0 when no candidate scored above zero, leave the
				// pitch unchanged.
				prevPitch = currPitch;
			}
			
			// Running mean: after three pitches averaging 200, a fourth of 240 gives 200*3/4 +
			// 240/4 = 210. A held pitch is counted again.
			numPitchesDetected++;
			// adjust average
			averagePitch = (averagePitch * (numPitchesDetected - 1))/numPitchesDetected + (currPitch/numPitchesDetected);
		} else {
			PriorityQueue<PitchScore> scores = new PriorityQueue<PitchScore>();
			switch (algorithm) {
			case FFT_AUTOCORRELATE:
				scores = autoCorrelation(signal);
				break;
			case FULL_AUTOCORRELATE:
				scores = fullAutoCorrelation(signal);
				break;
			case CEPSTRUM: 
				scores = cepstrum(signal);
				break;
			case HPS:
				scores = HPS(signal);
				break;
			case AMDF:
				scores = AMDF(signal);
				break;
			case BIGGEST_PEAK:
				scores.add(biggestPeak(signal));
				break;
			case FIRST_PEAK:
				scores.add(firstPeak(signal));
				break;
			case HPS_CEP: 
				scores = Cep_HPS(signal);
				break;
			default: 
				scores = fullAutoCorrelation(signal);
				break;
			}
			// The queue polls the lowest score first, so the best pitch is polled last and kept.
			// An empty queue leaves the previous pitch.
			while (!scores.isEmpty()) {
				currPitch = scores.poll().pitch;
			}
		}
		this.totalTimeSpent += (System.currentTimeMillis() - start);
		return currPitch;
	}
	
	/** finds the best candidate pitch from all algorithms 
	 * 
	 * @param candidatesList
	 * List of all Algorithm candidates to be considered
	 * @param prev
	 * Previous pitch (if any, otherwise just pass in 0)
	 * @return
	 * the best pitch from all candidates
	 */
	  private double findBestCandidatePitch(ArrayList<AlgorithmCandidates> candidatesList, double prev) {
		  ArrayList<PitchScore> pitches = new ArrayList<PitchScore>();
		  double currWt = 0;
		  double score = 0;
		  // iterate through all the candidates
		  for (AlgorithmCandidates cand: candidatesList) {
			  // remove frequencies that are outside the vocal range (simple heuristic)
			  if (isVoiceFile) {
				  for (int i = 0; i < cand.cands.size(); i++) {
					  if (cand.cands.get(i).pitch > TOP_VOCAL_RANGE || cand.cands.get(i).pitch < FLOOR_VOCAL_RANGE) {
						  // Stepping i back keeps the element that slid into slot i from being
						  // skipped.
						  cand.cands.remove(i);
						  i--;
					  }
				  }
			  }
			  Algorithm currAlg = cand.alg;
			  currWt = getWeight(currAlg);
			  double mean = 0;
			  for (int i = 0; i < cand.cands.size(); i++) {
				  mean += cand.cands.get(i).score;
			  }
			  // An empty list gives a NaN mean. No loop below runs in that case, and sum is reset
			  // to 0.
			  mean /= cand.cands.size();
			  double sum = 0;
			  for (int i = 0; i < cand.cands.size(); i++) {
				  sum += (cand.cands.get(i).score - mean)*(cand.cands.get(i).score - mean);
			  }
			  if (cand.cands.size() == 0) {
				  sum = 0;
			  }
			  else {
				  sum /= cand.cands.size();
			  }
			  
			  for (int i = 0; i < cand.cands.size(); i++) {
				  if (sum != 0) {
					  score = (cand.cands.get(i).score-mean)/sum * currWt;
				  }
				  else {
					  continue;
				  }
				  // only candidates scoring above the mean are considered
				  if (score < 0) {
					  continue;
				  }
				  
				  // assuming prev is correct, bring score down for pitches that are an octave apart
				  if (cand.cands.get(i).pitch/prev > 2 - HALF_STEP && cand.cands.get(i).pitch/prev < 2 + HALF_STEP) {
				  score -= PREV_PITCH_WT * score;
				  }
				  
				  if (prev/cand.cands.get(i).pitch > 2 - HALF_STEP && prev/cand.cands.get(i).pitch < 2 + HALF_STEP) {
				  score -= PREV_PITCH_WT * score;
				  }
				  
				  
				  // With prev 0, every candidate lands here and loses the same 60%, so the ranking
				  // is unchanged. After prev 220, a candidate at 450 takes both cuts: 1 → 0.7 →
				  // 0.28.
				  if (prev/cand.cands.get(i).pitch > 2 || prev/cand.cands.get(i).pitch < 0.5) {
					  // pitches more than an octave away from the previous one are downgraded
					  score -= 2 * PREV_PITCH_WT * score;
				  }
				  
				  // Only after ten detections, once averagePitch has data, do pitches beyond an
				  // octave of it lose half their score.
				  if (numPitchesDetected > 10 && cand.cands.get(i).pitch / averagePitch > 2) {
					  score -= AVERAGE_WT * score;
				  }
				  else if (numPitchesDetected > 10 && cand.cands.get(i).pitch / averagePitch < 0.5) {
					  score -= AVERAGE_WT * score;
				  }
				  
				  pitches.add(new PitchScore(cand.cands.get(i).pitch, score));
			  }
		  }
		  
		  
		  // compares each pitch to each other pitch; pitches within a small fraction
		  // of a half step of each other reinforce each other's scores.
		  // this algorithm's time complexity is O ((len(candidates))^2)
		  for (int i = 0; i < pitches.size(); i++) {
			  for (int j = i + 1; j < pitches.size(); j++) {
				  // The window of ±HALF_STEP/8 is about ±0.74%: 220 Hz pairs with anything from
				  // 218.4 to 221.6 Hz.
				  if (pitches.get(i).pitch/pitches.get(j).pitch > 1 - HALF_STEP/8 &&
						  pitches.get(i).pitch/pitches.get(j).pitch < 1 + HALF_STEP/8) {
					  	pitches.get(i).score = pitches.get(i).score + NEIGHBOR_WT * pitches.get(j).score;
					  	pitches.get(j).score = pitches.get(j).score + NEIGHBOR_WT * pitches.get(i).score;
				  }
			  }
		  }
		  
		  // filter to find the highest weighted scored pitch - that is the most likely
		  double maxPitch = 0;  
		  // Starting at 0 means that a list with no positive score returns pitch 0.
		  double maxScore = 0;
		  for (PitchScore p: pitches) {
			  if (p.score > maxScore) {
				  maxPitch = p.pitch;
				  maxScore = p.score;
			  }
		  }
		  return maxPitch;
	  }
  
  
   /** gets the weights of the algorithms
   * 
   * @param a
   * an algorithm to get the weight from 
   * @return
   * the weight
   */
  private double getWeight(Algorithm a) {
	  switch (a) {
		case AMDF:
			return AMDF_WT;
		case CEPSTRUM:
			return CEPSTRUM_WT;
		case FFT_AUTOCORRELATE:
			return FFT_AUTO_WT;
		case FULL_AUTOCORRELATE:
			return FULL_AUTO_WT;
		case HPS:
			return HPS_WT;
		case HPS_CEP:
			return HPS_CEP_WT;
		default:
			return 0;
	  }
  }

  /**
   * Determine if the given signal is unvoiced speech.
   * @param signal The current signal being considered.
   * @return True if unvoiced.
   */
  private boolean isUnvoiced (SignalSpectrum signal) {
	  double[] sig = signal.signal;
	  double zeroCrosses = zeroCrosses(sig);
	  zeroCrossList.add(zeroCrosses);
	  double energy = this.energy(sig);
	  energyList.add(energy);
	  double cepAmp = cepstrumPeakAmplitude(signal);
	  peakAmpList.add(cepAmp);
	  double zcMed = zeroCrossList.getMedian();
	  double eMed = energyList.getMedian();
	  double paMed = peakAmpList.getMedian();
	  
	  boolean isUnvoiced = false;
	  
	  // percent margin of error between our decision and the median value
	  double margin = 0.95;
	  // Unvoiced requires all three: cepstral peak below about 105% of its median, zero crosses
	  // above 95% of theirs, and energy below about 105% of its median.
	  if (cepAmp < paMed / margin && zeroCrosses > zcMed * margin && energy < eMed / margin) {
		  isUnvoiced = true;
	  }
	  
	  return isUnvoiced;
  }

  /**
   * Computes the energy of a frame of signal.
   * 
   * @param signal The frame of signal.
   * @return The energy.
   */
  private double energy(double[] signal){
    double sum = 0;
    for (int i=0; i<signal.length; i++){
      sum += signal[i] * signal[i];
    }
    return sum;
  }

  /**
   * Counts the number of zero crosses of the signal by
   * tracking the changes in signedness per index.
   * 
   * @param signal The signal.
   * @return The number of zero crosses.
   */
  private double zeroCrosses (double[] signal){
    int numCrosses = 0;
    // The signal needs at least two samples.
    double curr = signal[1];
    double prev = signal[0];
    int firstCross = -1; // The first index a zero cross occurs on.

    for (int i=1; i<signal.length; i++){
      curr = signal[i];
      prev = signal[i-1];
      // A zero cross is defined only as a jump from neg to pos or pos
      // to negative. Touching zero does not count as a zero cross.
      if (curr <= 0 && prev > 0) {
        numCrosses++;
        if (firstCross == -1) firstCross = i;
      }
      else if (prev <= 0 && curr > 0) {
        numCrosses++;
        if (firstCross == -1) firstCross = i;
      }
    }
    return numCrosses;
  }
  
  /** Gets an estimate for fundamental frequency based on Zero Crossing algorithm
   * 
   * @param signal Sampled signal
   * @return double Fundamental frequency estimate
   */
  private double zeroCrossPitch(double[] signal) {
	  double numCrosses = zeroCrosses(signal);
	  double crossesPerTimeStep = numCrosses / signal.length;
	  // Each cycle has two crosses: 20 crosses over 441 samples at 44100 Hz gives 1000 Hz.
	  return crossesPerTimeStep * AutoTune.SAMPLE_RATE / 2.0;
  }

  /**
   * Autocorrelation algorithm using inverse FFT.
   * @param signal The signal to perform fundamental frequency estimation on.
   * @return The candidate pitches with their scores.
   */
  private PriorityQueue<PitchScore> autoCorrelation (SignalSpectrum signal){

	  PriorityQueue<PitchScore> scores = new PriorityQueue<PitchScore>();

	  // The ifft result is read back from real, so the clone keeps signal.mods unchanged.
	  double[] real = signal.mods.clone();

      double[] imag = new double[signal.length];

      FFT.ifft(real, imag);

      scores = detectPeaksDeriv(real);

      // Will return at most 10 elements.
      for (PitchScore s:scores) {
    	  // The peak index is a lag in samples; SAMPLE_RATE / lag turns it into Hz.
    	  s.pitch = AutoTune.SAMPLE_RATE / s.pitch;
      }
      
      return scores;
  }
  
  /** Computes the harmonic product spectrum
   * 
   * @param sig Sampled signal frame
   * @param compress number of compressed spectrums to multiply
   * @return the product of the spectrum and its compressed copies
   */
  private double[] HPS_Values(SignalSpectrum sig, int compress) {
	  
	  double[] spectrum = sig.mods.clone();
	  
	  /* create a matrix of compressed signals */
	  double[][] compressedSpectrums = new double[compress][];
	  
	  /* create the first row of the matrix, the spectrum itself*/
	  compressedSpectrums[0] = spectrum;
	  
	  /* Populate each row of the matrix with the signal, compressed by n*/
	  for (int i = 1; i < compress; i++) {
		  // Row i keeps every (i+1)-th bin, so bin k of row i is bin k(i+1) of the spectrum, and
		  // the harmonics of k line up at k.
		  double[] compressedSpec = new double[spectrum.length/(i+1)];
		  for (int j = 0; j < spectrum.length/(i+1); j++)  {
			  compressedSpec[j] = spectrum[(i+1)*j];
		  }
		  compressedSpectrums[i] = compressedSpec;
	  }
	  
	  /* multiply all the elements in the matrix together */
	  double[] multipledSpectrum = new double[compressedSpectrums[compress-1].length];
	  // The last row is the shortest: with 1024 bins and compress 3, the rows are 1024, 512 and
	  // 341 long, so the product has 341 bins. compress must be at least 1.
	  for (int i = 0; i < compressedSpectrums[compress-1].length; i++) {
		  double prod = 1;
		  for (int j = 0; j < compress; j++) {
			  prod *= compressedSpectrums[j][i];
		  }
		  multipledSpectrum[i] = prod;
	  }
	  return multipledSpectrum;
  }
  
  //FIC based on cepstrum
  private PriorityQueue<PitchScore> HPS(SignalSpectrum sig) {
	  return Cep_HPS(sig);
  }
  //FIC based on cepstrum
    private PriorityQueue<PitchScore> Cep_HPS(SignalSpectrum sig) {
      double[] cep = sig.cepstrum.clone();
      double[] FIC = new double[cep.length];
      int N = FIC.length;
      
      
      double[] HPS = HPS_Values(sig, 3);
      
      int R = HPS.length;
      
      for(int i = 1; i < N; i++){
    	  // Cepstral lag i maps to spectral bin N/i: with N = 1024, lag 8 lands in bin 128. A lag
    	  // is added only when it exceeds what that bin already holds.
    	  int index = N/i;
              if (index < R && cep[i] > FIC[index])
              {
                      FIC[index] += cep[i];  
              }
      }
      
      for(int i = 1; i < R; i++){
              // Bin 0 keeps its raw product.
              HPS[i] *= (FIC[i]);
      }
      
      PriorityQueue<PitchScore> scores = detectPeaksDeriv(HPS);
      
      // Will return at most 10 elements.
      for (PitchScore s:scores) {
    	  // The peak index times the bin width SAMPLE_RATE / WINDOW_SIZE gives Hz.
    	  s.pitch = (AutoTune.SAMPLE_RATE / AutoTune.WINDOW_SIZE) * s.pitch;
      }
      
      return scores;
  }

  /**
   * Average magnitude difference algorithm.
   * @param signal The signal to perform fundamental frequency estimation on.
   * @return The candidate pitches with their scores.
   */
  private PriorityQueue<PitchScore> AMDF (SignalSpectrum signal) {
	  double[] samples = signal.unwindowedSignal.clone();
      double[] D1 = new double[signal.length];
      int N = D1.length;
      for (int k=0; k<N-1; k++){
              double sum = 0;
              for (int n=1; n<N-k-1; n++) {
                      sum += Math.abs(samples[n] - samples[n+k]);
              }
              // D1[k] is the mean absolute difference at lag k; a low value means the signal
              // nearly repeats after k samples.
              D1[k] = 1.0/(N-k-1) * sum;
      }
      
      PriorityQueue<PitchScore> scores = new PriorityQueue<PitchScore>(10);
      
      int numNeighbors = 3;
      // Search for local minima.
      for (int i = numNeighbors; i <= D1.length - numNeighbors; i++) {
    	  boolean isValley = true;
      	  for (int j = 1; j < numNeighbors; j++) {
      		  if (D1[i] > D1[i+j] || D1[i] > D1[i-j]) {
      			  isValley = false;
      		  }
            	}
      	  if (isValley) {
      		  // The score is the inverse difference, so an exact repeat scores infinity. The pitch
      		  // is SAMPLE_RATE / lag.
      		  PitchScore pScore = new PitchScore((double) AutoTune.SAMPLE_RATE / i, 1.0/D1[i]);
      		  scores.offer(pScore);
      	  }
      }
      
      return scores;
  }
  
  private PriorityQueue<PitchScore> fullAutoCorrelation (SignalSpectrum sig) {
    double[] signal = sig.unwindowedSignal.clone();
    double[] R = new double[signal.length];

    for (int i=0; i<R.length; i++) {
      double sum = 0;
      for (int j=1; j<signal.length-i; j++) {
        sum += signal[j] *signal[j+i];
      }
      // R[i] is the autocorrelation at lag i; peaks away from lag 0 mark candidate periods.
      R[i] = sum;
    }
    
    PriorityQueue<PitchScore> scores = detectPeaksDeriv(R);
    
    for (PitchScore s:scores) { 
      s.pitch = AutoTune.SAMPLE_RATE / s.pitch;
    }
    
    return scores;

  }
  
  private PriorityQueue<PitchScore> cepstrum (SignalSpectrum signal) {
    
	  PriorityQueue<PitchScore> scores = detectPeaksDeriv(signal.cepstrum);
      
      for (PitchScore s:scores) {
    	  s.pitch = AutoTune.SAMPLE_RATE / s.pitch;
      }
      
      return scores;
  }
  
    /**
   * Finds local maxima by the sign change of the derivative,
   * keeping the highest-scoring candidates.
   */
  private PriorityQueue<PitchScore> detectPeaksDeriv(double[] arr) {

    // A peak is reported at i - 1 once the slope turns from rising to falling, so index 0 can
    // never be a peak. Flat tops set diffPrev to 0 and are not reported.
    double diffPrev = -1;
    
    PriorityQueue<PitchScore> scores = new PriorityQueue<PitchScore>(); 
    
    for(int i=1; i < arr.length; i++) {
      double diff = arr[i] - arr[i-1];
      if(diff < 0 && diffPrev > 0) {
	     scores.add(new PitchScore(i - 1, arr[i - 1]));
	     // Polling the lowest score keeps only the maxNumberOfCandidates best. pitch holds the
	     // index, and the caller converts it.
	     if (scores.size() > maxNumberOfCandidates) scores.poll();
      }
      diffPrev = diff;
    }

    return scores;
  }
  
  /**
   * Returns amplitude of highest peak in cepstrum.
   * @param signal FrequencySpectrum signal from which to get amplitude.
   * @return Amplitude of highest peak.
   */
  private double cepstrumPeakAmplitude(SignalSpectrum signal) {
	  double[] cep = signal.cepstrum.clone();

	  // Only rising samples in the first half count; if there are none, this sentinel is returned.
	  double max = -1000000;
	  for (int i=1; i<cep.length/2; i++){
		  if (cep[i] > max && cep[i] > cep[i-1]) {
			  max = cep[i];
		  }
	  }

	  return max;
  }
  
  /** Gets the frequency of the biggest local peak in the first half of the spectrum
   * 
   * @param signal
   * @return
   */
  private PitchScore biggestPeak(SignalSpectrum signal) {
	  double maxVal = 0;
	  int maxIndex = 0;
	  // Stopping at half keeps i+1 in range. Only positive peaks count, so having none gives index
	  // 0 and 0 Hz.
	  for (int i = 1; i < signal.real.length / 2; i++) {
		  if (signal.real[i] > maxVal && signal.real[i] > signal.real[i-1] && signal.real[i] > signal.real[i+1]) {
			  maxVal = signal.real[i];
			  maxIndex = i;
		  }
	  }
	  return new PitchScore((AutoTune.SAMPLE_RATE / AutoTune.WINDOW_SIZE) * maxIndex, 1);
  }
  
  /** Gets the frequency of the first local peak in the spectrum
   * 
   * @param signal
   * @return
   */
  private PitchScore firstPeak(SignalSpectrum signal) {
	  for (int i = 1; i < signal.real.length / 2; i++) {
		  if (signal.real[i] > signal.real[i-1] && signal.real[i] > signal.real[i+1]) {
			  return new PitchScore((AutoTune.SAMPLE_RATE / AutoTune.WINDOW_SIZE) * i, 1);
		  }
	  }
	  // With no peak, the result is 0 Hz with score 0.
	  return new PitchScore(0, 0);
  }
  

  
  private class AlgorithmCandidates {
	  public Algorithm alg;
	  public ArrayList<PitchScore> cands;

	  public AlgorithmCandidates(PriorityQueue<PitchScore> candidate, Algorithm alg) {
		  this.cands = new ArrayList<PitchScore>();
		  // Draining the queue fills cands in ascending score order and leaves the queue empty.
		  while (!(candidate.isEmpty())) {
			  this.cands.add(candidate.poll());
		  }
		  this.alg = alg;
	  }
  }
  
  private class AlgorithmThread extends Thread{
	  
	  public PriorityQueue<PitchScore> scores;
	  public SignalSpectrum sig; 
	  public Algorithm alg;
	  
	  public AlgorithmThread(SignalSpectrum s, Algorithm a) {
		  this.sig = s;
		  this.alg = a;
	  }
	  
	  @Override
	  public void run() {
		 switch(this.alg) {
		 case AMDF: this.scores = AMDF(sig);
		 break;
		 case FFT_AUTOCORRELATE: this.scores = autoCorrelation(sig);
		 break;
		 case FULL_AUTOCORRELATE: this.scores = fullAutoCorrelation(sig);
		 break;
		 case CEPSTRUM: this.scores = cepstrum(sig);
		 break;
		 case HPS: this.scores = HPS(sig);
		 break;
		 case HPS_CEP: this.scores = Cep_HPS(sig);
		 break;
		 // Other algorithms leave scores null.
		 default: this.scores = null;
		 }
	  }
  }
  
  private class PitchScore implements Comparable<PitchScore>{
    public double pitch;
    public double score;
    
    
    public PitchScore(double p, double s) {
      this.pitch = p;
      this.score = s;
    }
    
    @Override
    public int compareTo(PitchScore o) {
      // Ordered by score only, so the queues poll the lowest score first.
      return Double.compare(this.score, o.score);
    }
    
    @Override
    public String toString() {
      return "Pitch: " + this.pitch + 
	     "\t Score: " + this.score;
    }
  }
  
  
  /* Max and Min heaps used to find the median. Used for per-file thresholding*/
  private class MedianHeap {
    private PriorityQueue<Double> min;

    private PriorityQueue<Double> max;

    private double median;

    /** Default Constructor */
    public MedianHeap() {
	    max = new PriorityQueue<Double>(Collections.reverseOrder());
      min = new PriorityQueue<Double>();
      // -1 marks an empty heap, and the first value added becomes the median.
      median = -1;
    }

    public void add(double n) {
      if (median == -1) {
	      median = n;
      }
      else {
	      // the median moves only when its side grows larger than the other, so the halves
	      // stay within one value of each other
	      if (median > n) {
	        max.add(n);
	        if (max.size() > min.size()) {
	          min.add(median);
	          median = max.poll();
	        }
	      }
	      else {
	        min.add(n);
	        if (min.size() > max.size()) {
	          max.add(median);
	          median = min.poll();
	        }
	      }
      }
    }
    
    public double getMedian() {
      return median;
    }
  }
  
}

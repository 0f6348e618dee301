// Stand-in for the offer-wall points service (Tapjoy-like), which can't be had here: only what
// SpinzizzleActivity calls, plus grant for tests. The balance starts at 0 and showing the offers
// earns nothing; only a test's own grant() adds points.
package points;

public class PointsService {

	private static int balance;

	public static int getBalance() {
		return balance;
	}

	/** Takes the points off the balance; false, and nothing taken, when there are too few. */
	public static boolean spend(int points) {
		if (balance < points) {
			return false;
		}
		balance -= points;
		System.out.println("Points: spent " + points + ", left " + balance);
		return true;
	}

	public static void showOffers() {
		System.out.println("Points: offers shown, nothing earned");
	}

	/** For tests only: no main code calls it. */
	public static void grant(int points) {
		balance += points;
	}
}

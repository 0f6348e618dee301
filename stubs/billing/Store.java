// Stand-in for the in-app billing store (Google Play), which can't be had here: only what
// SpinzizzleActivity calls. Every purchase ends unpaid.
package billing;

public class Store {

	/** Starts a purchase of the full game; answers whether it was paid, which is never. */
	public static boolean purchase() {
		System.out.println("Store: purchase not completed");
		return false;
	}
}

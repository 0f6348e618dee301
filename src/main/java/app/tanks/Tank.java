package app.tanks;

import app.TankData;
import app.balls.Ball;

import com.alvazo.j2me.Debug;

public class Tank {

    private TankData data;
    private int drinkSpeed;
    private int volume;
    private float energy;
    /**
     * Returned by infinite tanks in place of volume minus energy.
     */
    private static final float BIG_NUMBER = 100000000;

    public Tank(TankData tankData) {
        data = tankData;
        setEnergy(0);
    }

    /**
     * Tank has a special ball when 'specialBall' is not -1.
     */
    public boolean hasSpecialBall() {
        return data.specialBall != -1;
    }

    /**
     * Returns the label of the special ball.
     */
    public int getSpecialBallLabel() {
        // The assert runs only when assertions are enabled. Otherwise a specialBall of -1 indexes
        // the array and throws.
        assert hasSpecialBall();

        return Ball.SPECIAL_BALL_LABELS[data.specialBall];
    }

    /**
     * Tank is full when its energy equals its non-zero volume.
     */
    public boolean isFull() {
        // Only an exact match counts; energy above the volume is not full.
        return getVolume() != 0 && energy == getVolume();
    }


    /**
     * Returns the amount of energy remaining until the tank is filled up.
     * This returns a very large number for infinite tanks.
     */
    public float getRemainingEnergyUntilFilling() {
        return isInfinite() ? BIG_NUMBER : getVolume() - energy;
    }

    /**
     * Returns the location of the tank.
     */
    public int getLocation() {
        return data.location;
    }

    public int getDrinkSpeed() {
        return drinkSpeed;
    }

    public void setDrinkSpeed(int speed) {
        Debug.trace("Tank " + this + ", setting drink speed to " + speed);
        drinkSpeed = speed;
    }

    /**
     * Keeps the fill fraction across a volume change, and a full tank stays exactly full. Example:
     * 30 of 60 becoming volume 100 gives 50. From volume 0 the fraction is 0, so the tank starts
     * empty.
     */
    public void setVolume(int volume) {
        boolean wasFull = isFull();
        // The guard avoids dividing by a zero volume.
        float energyFraction = this.volume != 0 ? energy / this.volume : 0.0F;
        this.volume = volume;
        if (wasFull) {
            energy = volume;
        } else {
            energy = volume * energyFraction;
        }
    }

    /**
     * Adds energy to tank.
     * Infinite tanks (with zero volume) do not accumulate energy.
     */
    public void addEnergy(float amount) {
        if (!isInfinite()) {
            setEnergy(energy + amount);
        }
    }

    private boolean isInfinite() {
        return getVolume() == 0;
    }

    /**
     * Infinite tanks (with zero volume) decrease energy.
     */
    public boolean decreasesEnergy() {
        return isInfinite();
    }


    public float getVolume() {
        return volume;
    }

    public float getEnergy() {
        return energy;
    }


    public void makeEmpty() {
        setEnergy(0);
    }


    public String toString() {
        // hasSpecialBall is checked first so toString never reaches the assert in
        // getSpecialBallLabel.
        return hasSpecialBall() ? "#<Tank:" + getLocation() + ":" + getSpecialBallLabel() + ">" : "#<Tank:scorer>";
    }

    private void setEnergy(float amount) {
        this.energy = amount;
    }
}

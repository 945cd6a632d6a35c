// Stand-in for the update host's plan values: a value of a plan step.
package oracle.ias.update.plan;

public interface PlanValue
{
}

Career
Enter your name and race for money. Free race is a race without goals.
Races and Challenges list the events. An event opens when you have the money, the licence and the car class it needs.
Each event has goals, an entry fee and a prize. Win it to earn the prize, a licence level and new quick race tracks.
You pay the fee even if you fail. A won event pays a third of its prize next time.

[{"issuename":"Hindi January 2026","url":"http://publisher.example/magazines/hi1-cover.jpg","totalpages":"2","contentstitle":"Cover@1#Samachar@2"}]
